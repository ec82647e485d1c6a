/*
 * Builds a list of orders to dispatch and submits them together. Orders join the list from a local
 * database search, through the search view's result items, or from a camera scan whose code goes
 * to the same result-item handler. Long-pressing a row removes it after a confirmation. The submit
 * button runs submitSHDPOrder on a background thread. That method queues one request holding all
 * order IDs, updates each order in the local database and posts its result dialog back to the UI
 * thread. The list and its adapter stay null until the first result item is handled.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.adapter.DispatchAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.OrderModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.EDeliverySearchView;
import com.google.gson.JsonArray;
import com.google.zxing.activity.ScanOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class DispatchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, OnDetailButtonClickListener, EDeliverySearchView.OnSearchButtonClickListener, EDeliverySearchView.OnSearchResultItemClickListener {

    private EDeliverySearchView mSearchView;

    private EDeliveryButton mScanOrderButton;

    private EditText mRemarkEditText;

    private Button mSubmitButton;

    private ListView mDispatchListView;

    /**
     * Orders chosen for dispatch, in the order they were added. It is null until
     * onSearchResultItemClick first runs. It is handed to mDispatchAdapter when that is built, and
     * every later change to it is followed by notifyDataSetChanged.
     */
    private List<OrderModel> mDispatchModelList;

    /**
     * Set in the same branch as mDispatchModelList, so it is non-null exactly when the list is.
     */
    private DispatchAdapter mDispatchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dispatch, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_dispatch);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.setOnSearchButtonClickListener(this);
        // The fragment listens both for search-button clicks and for result-item clicks;
        // onActivityResult also uses the result-item handler to add scanned codes.
        mSearchView.setSearchResultLayout(view, this);
        mScanOrderButton = view.findViewById(R.id.scan_order_button);
        mScanOrderButton.setOnClickListener(this);
        mRemarkEditText = view.findViewById(R.id.remark_edittext);
        mSubmitButton = view.findViewById(R.id.submit_button);
        mDispatchListView = view.findViewById(R.id.dispatch_listview);
        mSubmitButton.setOnClickListener(this);
        mDispatchListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clicks the activity's toolbar right button each time this fragment starts, so that
        // button's handler runs on every return to this screen.
        mActivity.getToolBarRightButton().performClick();
    }

    @Override
    public void onDetailButtonClick(final int postion) {
        // The adapter's row position indexes mDispatchModelList directly. The dialog comes from
        // getDialog(), the same one the delete confirmation and the submit result dialog use.
        showDispatchDetailDialog(mActivity, getDialog(), mDispatchModelList.get(postion));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_order_button:
                // Request code 103 is used for both the camera permission request and the scan
                // activity, so onRequestPermissionsResult and onActivityResult both match on it.
                if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(mActivity, ScanOrderActivity.class);
                    startActivityForResult(intent, 103);
                } else {
                    PermissionUtils.requestPermission(this, 103, new String[]{Manifest.permission.CAMERA});
                }
                break;
            case R.id.submit_button:
                // Nothing is submitted until at least one order has been added, which also keeps
                // submitSHDPOrder from iterating a null list.
                if (mDispatchModelList == null || mDispatchModelList.size() == 0) {
                    return;
                }
                // submitSHDPOrder does database work, so it runs on a new thread. The loading
                // dialog is dismissed there after it returns, which happens both on success and
                // after a caught exception.
                showLoadingProgressDialog();
                new Thread() {
                    @Override
                    public void run() {
                        submitSHDPOrder();
                        dismissLoadingProgressDialog();
                    }
                }.start();
                break;
        }
    }

    /**
     * Fills the pick-up detail layout with one order's shipment ID and consignee fields, then
     * shows it at 90% of the screen width with 10dp of side padding. Because the dialog is
     * cancelable, either the close icon or the back key dismisses it.
     */
    public void showDispatchDetailDialog(final AppCompatActivity activity, final Dialog dialog, OrderModel orderModel) {
        dialog.setContentView(R.layout.dialog_pick_up_detail);

        TextView dispatchID = dialog.findViewById(R.id.pick_up_id);
        TextView dispatchAddress = dialog.findViewById(R.id.pick_up_address);
        TextView dispatchCompanyName = dialog.findViewById(R.id.pick_up_company_name);
        TextView dispatchContactName = dialog.findViewById(R.id.pick_up_contact_name);
        TextView dispatchContactNumber = dialog.findViewById(R.id.pick_up_contact_number);

        ImageView closeButton = dialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dispatchID.setText(orderModel.getShipmentID());
        dispatchAddress.setText(orderModel.getConsigneeCompanyAddress());
        dispatchCompanyName.setText(orderModel.getConsigneeCompanyName());
        dispatchContactName.setText(orderModel.getConsigneeName());
        dispatchContactNumber.setText(orderModel.getConsigneeNumber());

        Window window = dialog.getWindow();
        // Example: on a 1080px-wide screen, 1080 * 0.9 = 972px after the int cast. The height
        // follows the content.
        window.setLayout((int) (MyUtil.getScreenSize(activity).x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View layout = window.getDecorView();
        layout.setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows a remark dialog at 80% of the screen width, and the caller supplies the confirm
     * action. It is not cancelable, so back does nothing. Only the cancel button dismisses it
     * here, so the confirm listener must close it itself if that is needed.
     */
    public void showDispatchRemarksDialog(final AppCompatActivity activity, final Dialog dialog, View.OnClickListener confirmListener) {
        dialog.setContentView(R.layout.dialog_dispatch_remark);

        EditText remarkEditText = dialog.findViewById(R.id.remarks);
        Button confirmButton = dialog.findViewById(R.id.dispatch_remark_confirm_button);
        Button cancelButton = dialog.findViewById(R.id.dispatch_remark_cancel_button);

        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (MyUtil.getScreenSize(activity).x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

        View layout = window.getDecorView();
        layout.setPadding(MyUtil.dip2px(activity, 10), 0, MyUtil.dip2px(activity, 10), 0);

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Runs on the worker thread started by onClick. It collects the order IDs into a JSON array,
     * builds the parameters, queues the request, then gives each listed order status 3 and the
     * current user as runner in the local database. An exception at any step skips the steps after
     * it and shows the error toast instead of the result dialog.
     */
    public void submitSHDPOrder() {
        try {
            // One timestamp is used three times: encrypted, in plain form, and as an input to
            // generateMD5. All three therefore agree.
            String timeStamp = MyUtil.getCurrentTime();
            DatabaseOperation operation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = operation.getUserModel();
            JsonArray orderIDArray = new JsonArray();
            for (OrderModel orderModel : mDispatchModelList) {
                orderIDArray.add(orderModel.getOrderID());
            }
            // Every entry except the API version, device kind, Android ID, plain timestamp and MD5
            // value goes through AESHelper.encrypt. The remark is read from mRemarkEditText at
            // this moment.
            String[] parameters = new String[]{Setting.API_VERSION,
                    AESHelper.encrypt(String.valueOf(userModel.getUserID())),
                    Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(mContext),
                    AESHelper.encrypt(orderIDArray.toString()),
                    AESHelper.encrypt(HomeActivity.LATITUDE),
                    AESHelper.encrypt(HomeActivity.LONGITUDE),
                    AESHelper.encrypt(mRemarkEditText.getText().toString()),
                    AESHelper.encrypt("3"),
                    AESHelper.encrypt(timeStamp),
                    timeStamp,
                    MyUtil.generateMD5(Setting.CC_BASE, timeStamp, Setting.CC_SubmitSHDPOrder)
            };

            String request = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_SubmitSHDPOrder_Dispatch, parameters);

            // The request is handed to the database queue with 7 and the user's ID. This method
            // does not send it or wait for a reply, so the local update below follows right away.
            operation.putRequestToQueue(request, 7, userModel.getUserID());

            // update local db
            for (OrderModel model : mDispatchModelList) {
                // The status 3 set here is the same value sent as the encrypted "3" in the request
                // parameters.
                operation.updateOrderStatusAndRunnerID(String.valueOf(model.getOrderID()), 3, userModel.getUserID());
            }

            // The dialog must be shown on the UI thread because this method runs on a worker
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.dispatch_submit_message), R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getDialog().dismiss();
                            // Returns to the home page only when the host is a HomeActivity; in
                            // any other host the dialog just closes.
                            if (mActivity instanceof HomeActivity) {
                                ((HomeActivity) mActivity).backToHomePage();
                            }
                        }
                    }, -1, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(() -> MyUtil.showToast(R.string.error, mContext));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 103 is handled. The code is read from the "result"
        // entry of the bundle extra that is also named "result".
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("result");
            String code = bundle.getString("result");
            // A scanned code is handled exactly like a tapped search result, including the
            // duplicate and no-match checks.
            onSearchResultItemClick(code);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
        // Asks for confirmation before removing the row. The index is captured at the moment of
        // the long press, and returning true consumes the event so no ordinary item click follows.
        EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.dialog_confirm_delete), R.string.confirm_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the captured position, then notifies the adapter so the row
                // disappears.
                mDispatchModelList.remove(index);
                mDispatchAdapter.notifyDataSetChanged();
                getDialog().dismiss();
            }
        }, R.string.cancel_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return true;
    }

    @Override
    public void onSearchButtonClick(String key) {
        // A blank key only hides the result list. A null result from searchOrder counts as no
        // match: the list is hidden and a toast is shown.
        if (MyUtil.isNotEmpty(key)) {
            List<String> result = DatabaseOperation.getDatabaseOperation().searchOrder(key, -1, DatabaseOperation.OrderType.DISPATCH);
            if (result != null) {
                mSearchView.showSearchResult(result);
            } else {
                mSearchView.dismissSearResult();
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
        } else {
            mSearchView.dismissSearResult();
        }
    }

    @Override
    public void onSearchResultItemClick(String key) {
        // Looks up the full order for the key; a null model is treated below as no match.
        OrderModel model = DatabaseOperation.getDatabaseOperation().getOrderModel(key, -1, DatabaseOperation.OrderType.DISPATCH);

        // The first call creates the list and adapter even when no order is found. Later calls
        // therefore take the else branch and only notify the existing adapter.
        if (mDispatchModelList == null) {
            mDispatchModelList = new ArrayList<>();
            if (model != null)
                mDispatchModelList.add(model);
            else
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            mDispatchAdapter = new DispatchAdapter(mContext, mDispatchModelList, this);
            mDispatchListView.setAdapter(mDispatchAdapter);
        } else {
            if (model != null) {
                for (OrderModel orderModel : mDispatchModelList) {
                    // Duplicates are detected with OrderModel.equals. A repeated order shows a
                    // toast and leaves the list unchanged.
                    if (orderModel.equals(model)) {
                        MyUtil.showToast(R.string.toast_add_duplicate, mContext);
                        return;
                    }
                }
                mDispatchModelList.add(model);
                mDispatchAdapter.notifyDataSetChanged();
            } else {
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 103:
                // If the permission is granted, the scan starts as in onClick. If it is denied,
                // the first listener opens this app's system details page, where the permission
                // can be turned on, and the second listener only closes the dialog.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(mActivity, ScanOrderActivity.class);
                    startActivityForResult(intent, 103);
                } else {
                    PermissionUtils.showPermissionDeniedDialog(mContext, new String[]{Manifest.permission.CAMERA}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }
}
