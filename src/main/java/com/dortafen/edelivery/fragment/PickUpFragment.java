/*
 * Builds a pick-up batch of orders that the user adds by scanning a code or picking a search
 * result, then hands the batch's order IDs and shipper ID to PickUpSubmitFragment when Next is
 * pressed. All paths share mPickUpModelList: the scan result and search-result clicks both end in
 * onSearchResultItemClick, which looks the order up and appends it. The first order's shipper ID
 * is passed to each later search and lookup, and -1 is passed while the list is empty. Scanning
 * first needs the camera permission; request code 103 links the permission callback and the scan
 * result back to this fragment. Long press removes an order, and the detail button opens a dialog
 * showing that order's consignee fields.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.adapter.PickUpAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnDetailButtonClickListener;
import com.dortafen.edelivery.model.OrderModel;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.EDeliverySearchView;
import com.google.gson.JsonArray;
import com.google.zxing.activity.ScanOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class PickUpFragment extends BaseFragment implements View.OnClickListener, OnDetailButtonClickListener,
        AdapterView.OnItemLongClickListener, EDeliverySearchView.OnSearchButtonClickListener,
        EDeliverySearchView.OnSearchResultItemClickListener {

    private View mRootView;
    private EDeliverySearchView mSearchView;
    private EDeliveryButton mScanOrderButton;
    private Button mNextButton;
    private ListView mPickUpListView;
    /**
     * Stays null until the first search-result click or scan, so the adapter can be built over
     * null at first. It is kept across view re-creation, so returning to this fragment shows the
     * same batch.
     */
    private List<OrderModel> mPickUpModelList;
    private PickUpAdapter mPickUpAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, but onViewCreated still runs each time and
        // rebinds listeners and a new adapter onto it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_pick_up, container, false);
        }

        return mRootView;
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_pick_up);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.setOnSearchButtonClickListener(this);
        mSearchView.setSearchResultLayout(view, this);

        mScanOrderButton = view.findViewById(R.id.scan_order_button);
        mNextButton = view.findViewById(R.id.next_button);
        mScanOrderButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mPickUpListView = view.findViewById(R.id.pick_up_listview);
        mPickUpListView.setOnItemLongClickListener(this);
        // On first creation mPickUpModelList is still null here; onSearchResultItemClick later
        // swaps in a new adapter once the list exists.
        mPickUpAdapter = new PickUpAdapter(mContext, mPickUpModelList, this);
        mPickUpListView.setAdapter(mPickUpAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clicks the activity's toolbar right button each time this fragment starts, running
        // whatever handler the activity attached to it.
        mActivity.getToolBarRightButton().performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_order_button:
                // 103 is used both as the scan request code and the camera permission request code
                if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                    Intent scanOrderActivity = new Intent(mActivity, ScanOrderActivity.class);
                    startActivityForResult(scanOrderActivity, 103);
                } else {
                    PermissionUtils.requestPermission(this, 103,
                            new String[]{Manifest.permission.CAMERA});
                }
                break;

            case R.id.next_button:
                // With no orders, Next does nothing.
                if (mPickUpModelList != null && mPickUpModelList.size() > 0) {

                    // The order IDs are serialized as JSON array text so they fit in a single
                    // Bundle string.
                    JsonArray orderIDsArray = new JsonArray();
                    for (OrderModel pickupOrder: mPickUpModelList) {
                        orderIDsArray.add(pickupOrder.getOrderID());
                    }
                    Bundle bundle = new Bundle();
                    // The shipper is read from the first order only; the batch's searches and
                    // lookups are passed that same shipper ID.
                    bundle.putInt("SHIPPER_ID", mPickUpModelList.get(0).getShipperID());
                    bundle.putString("SUBMIT_ORDER_OL_STRING", orderIDsArray.toString());
                    fragmentTransaction(new PickUpSubmitFragment(), bundle, true,
                            BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The shared dialog from getDialog() is reused for the delete confirmation, and both
        // buttons dismiss it.
        EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.dialog_confirm_delete),
                R.string.confirm_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the index captured at long-press time, then refreshes the
                        // list.
                        mPickUpModelList.remove(position);
                        mPickUpAdapter.notifyDataSetChanged();
                        getDialog().dismiss();
                    }
                },
                R.string.cancel_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().dismiss();
                    }
                });

        // Returning true consumes the long press so it is not also treated as a normal item click.
        return true;
    }

    @Override
    public void onDetailButtonClick(int position) {
        // The same shared dialog is reused for details, so its content view is replaced each time.
        showPickUpDetailDialog(mActivity, getDialog(), mPickUpModelList.get(position));
    }

    /**
     * The dialog's content view is replaced with the detail layout, so any earlier content is
     * discarded. The close icon dismisses it, and setCancelable(true) also lets back or an outside
     * tap close it.
     */
    public void showPickUpDetailDialog(AppCompatActivity activity, Dialog dialog, OrderModel orderModel) {
        dialog.setContentView(R.layout.dialog_pick_up_detail);

        TextView id = dialog.findViewById(R.id.pick_up_id);
        TextView address = dialog.findViewById(R.id.pick_up_address);
        TextView companyName = dialog.findViewById(R.id.pick_up_company_name);
        TextView contactName = dialog.findViewById(R.id.pick_up_contact_name);
        TextView contactNumber = dialog.findViewById(R.id.pick_up_contact_number);
        ImageView imageView = dialog.findViewById(R.id.close_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The shipment ID is shown in the id field, not the order ID used elsewhere in the batch.
        id.setText(orderModel.getShipmentID());
        address.setText(orderModel.getConsigneeCompanyAddress());
        companyName.setText(orderModel.getConsigneeCompanyName());
        contactName.setText(orderModel.getConsigneeName());
        contactNumber.setText(orderModel.getConsigneeNumber());

        // The dialog is sized to 90% of the screen width; for example, 1080 px gives (int)(1080 *
        // 0.9) = 972 px, with height wrapping its content.
        int screenWidth = (int) (MyUtil.getScreenSize(activity).x * 0.9);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent background lets the layout's own shape show, and the 10 dp side padding
        // keeps it off the window edges.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.getDecorView().setPadding(MyUtil.dip2px(activity, 10.0F), 0, MyUtil.dip2px(activity, 10.0F), 0);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 103 are handled, and a cancelled scan is ignored.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns a bundle extra named "result" whose string under "result" is
                // the scanned order ID.
                Bundle bundle = data.getBundleExtra("result");
                String orderIDString = bundle.getString("result");

                // A scanned ID goes through the same lookup, duplicate check and toasts as a
                // tapped search result.
                onSearchResultItemClick(orderIDString);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 103:
                // If the user grants the camera permission, the scanner opens right away, so the
                // user does not need to tap scan again.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                    Intent scanOrderActivity = new Intent(mActivity, ScanOrderActivity.class);
                    startActivityForResult(scanOrderActivity, 103);
                } else {
                    String[] permissionResult = new String[] {
                            Manifest.permission.CAMERA,
                    };
                    // On denial the user can jump to this app's system settings page to grant the
                    // camera permission by hand, or dismiss.
                    PermissionUtils.showPermissionDeniedDialog(mContext, permissionResult, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The package: URI selects this app's own details page.
                            Uri uri = Uri.parse("package:" + mContext.getPackageName());
                            Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(appIntent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onSearchButtonClick(String searchText) {
        // Empty search text just hides any open result list.
        if (MyUtil.isNotEmpty(searchText)) {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            List<String> orderIDsList;
            // Once the batch has an order, the search is passed that order's shipper ID; with no
            // order yet it passes -1.
            if (mPickUpModelList != null && mPickUpModelList.size() > 0) {
                orderIDsList = databaseOperation.searchOrder(
                        searchText, mPickUpModelList.get(0).getShipperID(), DatabaseOperation.OrderType.PICK_UP);
            } else {
                orderIDsList = databaseOperation.searchOrder(
                        searchText, -1, DatabaseOperation.OrderType.PICK_UP);
            }

            // A null result means nothing matched; a non-null list is handed to the view as is.
            if (orderIDsList != null) {
                mSearchView.showSearchResult(orderIDsList);
            } else {
                mSearchView.dismissSearResult();
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
        } else {
            mSearchView.dismissSearResult();
        }
    }

    @Override
    public void onSearchResultItemClick(String orderID) {
        OrderModel orderModel;
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        // The lookup is passed the same shipper ID as the search, or -1 when the batch is empty.
        if (mPickUpModelList != null && mPickUpModelList.size() > 0) {
            orderModel = databaseOperation.getOrderModel(
                    orderID, mPickUpModelList.get(0).getShipperID(), DatabaseOperation.OrderType.PICK_UP);
        } else {
            orderModel = databaseOperation.getOrderModel(orderID, -1, DatabaseOperation.OrderType.PICK_UP);
        }

        // First add path: the list is created even when the lookup fails, so later calls take the
        // else branch. A new adapter replaces the one built over null, since that one was given no
        // list to show.
        if (mPickUpModelList == null) {
            mPickUpModelList = new ArrayList<>();
            if (orderModel != null) {
                mPickUpModelList.add(orderModel);
            } else {
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
            mPickUpAdapter = new PickUpAdapter(mContext, mPickUpModelList, this);
            mPickUpListView.setAdapter(mPickUpAdapter);
        } else {
            if (orderModel != null) {
                for (OrderModel pickUp: mPickUpModelList) {
                    // Duplicates are found with OrderModel.equals; on a match the method returns
                    // early and the list is not changed.
                    if (pickUp.equals(orderModel)) {
                        MyUtil.showToast(R.string.toast_add_duplicate, mContext);
                        return;
                    }
                }
                mPickUpModelList.add(orderModel);
                mPickUpAdapter.notifyDataSetChanged();
            } else {
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
        }
    }
}
