/*
 * Lets a user find orders to hand over and complete a handover by scanning. Typing a search, or
 * scanning an order code (request 103), fills the list from the local database through
 * onSearchButtonClick. Tapping a row opens TransferQRCodeFragment with that order as a parcelable
 * argument. Scanning a QR code (request 104) stores the scanned text in mTransferOrderString, and
 * a worker thread posts it with transferOrder; a success callback with message ID 5 queues an
 * updateOrderInfo request and shows a confirmation dialog on the UI thread. A broadcast receiver,
 * registered only between onResume and onPause, reruns the current search when order records
 * change.
 */
package com.dortafen.edelivery.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.BaseActivity;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.adapter.TransferAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.OrderModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.EDeliveryButton;
import com.dortafen.edelivery.view.EDeliverySearchView;
import com.google.zxing.activity.ScanOrderActivity;
import com.google.zxing.activity.ScanQRCodeActivity;

import java.util.List;

public class TransferFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        VolleyModule.VolleyCallback, EDeliverySearchView.OnSearchButtonClickListener {
    /**
     * Key under which the tapped OrderModel is passed to TransferQRCodeFragment, which reads it
     * back in its own onCreate.
     */
    public static final String KEY_ORDER_MODEL = "KEY_ORDER_MODEL";

    private EDeliverySearchView mSearchView;
    private EDeliveryButton mScanOrderButton;
    private EDeliveryButton mScanQRCodeButton;
    private ListView mTransferListView;
    private TransferAdapter mTransferAdapter;
    /**
     * Last search result; onItemClick indexes into it by list position, so it must stay the same
     * list last handed to the adapter.
     */
    private List<OrderModel> mTransferModelList;
    private View mRootView;
    /**
     * Text from the last QR scan (request 104), set on the UI thread before the transfer thread
     * starts and read by transferOrder as the order ID field.
     */
    private String mTransferOrderString;

    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filter and receiver are built once per fragment instance, so onResume and onPause
        // register and unregister the very same receiver object.
        mIntentFilter = new IntentFilter("com.dortafen.e_delivery.UPDATE_ORDER_RECORD");

        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reruns the search with whatever text is in the search view; an empty box makes
                // this do nothing, because onSearchButtonClick ignores empty input.
                if (intent.getAction().equals("com.dortafen.e_delivery.UPDATE_ORDER_RECORD")) {
                    onSearchButtonClick(mSearchView.getSearchText());
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when onCreateView runs again for this instance it
        // returns the same view, with its list and search text, instead of inflating a new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        }
        return mRootView;
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_transfer);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView = view.findViewById(R.id.search_view);
        mScanOrderButton = view.findViewById(R.id.scan_order_button);
        mScanQRCodeButton = view.findViewById(R.id.scan_qr_code_button);

        mSearchView.setOnSearchButtonClickListener(this);
        mScanOrderButton.setOnClickListener(this);
        mScanQRCodeButton.setOnClickListener(this);

        mTransferListView = view.findViewById(R.id.transfer_listview);
        mTransferListView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Simulates a tap on the host activity's toolbar right button every time the fragment
        // starts; the effect depends on the listener the activity set on that button.
        mActivity.getToolBarRightButton().performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so only broadcasts from this app or the system reach it.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter, ActivityCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.scan_order_button) {
            // Request codes 103 and 104 double as permission request codes, so
            // onRequestPermissionsResult can resume exactly the scan the user asked for.
            if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                startActivityForResult(new Intent(mActivity, ScanOrderActivity.class), 103);
            } else {
                PermissionUtils.requestPermission(this, 103, new String[]{Manifest.permission.CAMERA});
            }
        } else if (id == R.id.scan_qr_code_button) {
            if (PermissionUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                startActivityForResult(new Intent(mActivity, ScanQRCodeActivity.class), 104);
            } else {
                PermissionUtils.requestPermission(this, 104, new String[]{Manifest.permission.CAMERA});
            }
        }
    }

    @Override
    public void onSearchButtonClick(String input) {
        // Input that MyUtil.isNotEmpty rejects leaves the current list and adapter untouched.
        if (MyUtil.isNotEmpty(input)) {
            mTransferModelList = DatabaseOperation.getDatabaseOperation().getTransferOrderModelList(input);
            // The adapter is created on the first search and reused after that; later results
            // reach it only through updateListView.
            if (mTransferAdapter == null) {
                mTransferAdapter = new TransferAdapter(mContext, mTransferModelList);
                mTransferListView.setAdapter(mTransferAdapter);
            }
            // A null result from the database is reported with a toast, and the adapter is then
            // updated with that same value.
            if (mTransferModelList == null) {
                MyUtil.showToast(R.string.toast_search_no_result, mContext);
            }
            mTransferAdapter.updateListView(mTransferModelList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position maps directly into mTransferModelList, relying on the adapter holding that
        // list in the same order.
        bundle.putParcelable(KEY_ORDER_MODEL, mTransferModelList.get(position));
        fragmentTransaction(new TransferQRCodeFragment(), bundle, true, BaseActivity.TransactionAnimation.ENTER_RIGHT_FAST);
    }

    /**
     * Runs on the worker thread started in onActivityResult. It builds the request values, posts
     * them with this fragment as the callback, and the outcome arrives in onVolleySuccess or
     * onVolleyError.
     */
    public void transferOrder() {
        String[] keys = Setting.KEY_TransferOrder;
        String url = "https://delivery-api.example/cms/mapi/TransferOrder";
        String timeStamp = MyUtil.getCurrentTime();
        UserModel userModel = DatabaseOperation.getDatabaseOperation().getUserModel();
        try {
            String version = Setting.API_VERSION;
            String uid = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String verifyCode = AESHelper.encrypt(userModel.getVerifyCode());
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);
            String orderID = mTransferOrderString;
            String latitude = AESHelper.encrypt(HomeActivity.LATITUDE);
            String longitude = AESHelper.encrypt(HomeActivity.LONGITUDE);
            String op_code = Setting.CC_TransferOrder;
            // The hash covers CC_BASE, the op code and this exact timeStamp, which is also sent in
            // content, so both must use the same value.
            String verifyHashCode = MyUtil.generateMD5(new String[]{Setting.CC_BASE, timeStamp, op_code});
            String[] content = {version, uid, verifyCode, deviceKind, deviceID, orderID, latitude, longitude, timeStamp, verifyHashCode};
            VolleyModule.postToServer(mContext, url, keys, content, this);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingProgressDialog();
        }
    }

    /**
     * Does not contact the server directly: it serializes the request to a JSON string and stores
     * it in the database queue with type 4 and the user's ID.
     */
    public void updateOrderInfo() {
        String[] keys = Setting.KEY_UpdateOrderInfo;
        String timeStamp = MyUtil.getCurrentTime();
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        UserModel userModel = databaseOperation.getUserModel();
        try {
            String version = Setting.API_VERSION;
            String uid = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);
            // Sends the order-info update time stored in the database, encrypted the same way as
            // the user ID.
            String updateTime = AESHelper.encrypt(databaseOperation.getOrderInfoUpdateTime());
            String op_code = Setting.CC_UpdateOrderInfo;
            String verifyHashCode = MyUtil.generateMD5(new String[]{Setting.CC_BASE, timeStamp, op_code});
            // Unlike transferOrder, this carries no verify code, order ID or location, only the
            // stored update time.
            String[] content = {version, uid, deviceKind, deviceID, updateTime, timeStamp, verifyHashCode};

            String parameter = EDeliveryUtils.generateSubmitJSONString(keys, content);
            databaseOperation.putRequestToQueue(parameter, 4, userModel.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and any other result code are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    // Both scanners return their text in a bundle extra "result" under the key
                    // "result". An order scan is fed straight into the search as if typed, without
                    // changing the search view's text.
                    String result = data.getBundleExtra("result").getString("result");
                    onSearchButtonClick(result);
                    break;
                case 104:
                    mTransferOrderString = data.getBundleExtra("result").getString("result");
                    // Shown on the UI thread before the worker starts; it is dismissed by a Volley
                    // callback or by transferOrder's catch block.
                    showLoadingProgressDialog();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            transferOrder();
                        }
                    };
                    thread.start();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the two scan request codes are handled; other codes are ignored.
        if (requestCode == 103 || requestCode == 104) {
            if (!PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                // On denial, a dialog offers to open this app's system settings page (first
                // listener) or to close (second listener).
                PermissionUtils.showPermissionDeniedDialog(mContext,
                        new String[]{Manifest.permission.CAMERA},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("package:" + mContext.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // On grant, launches the scanner that matches the code, just as onClick would have
                // done.
                if (requestCode == 103) {
                    startActivityForResult(new Intent(mActivity, ScanOrderActivity.class), 103);
                } else if (requestCode == 104) {
                    startActivityForResult(new Intent(mActivity, ScanQRCodeActivity.class), 104);
                }
            }
        }
    }

    @Override
    public void onVolleySuccess(int messageID, int result) {
        switch (messageID) {
            case 5:
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        updateOrderInfo();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EDeliveryUtils.showDefaultDialog(mActivity, getDialog(),
                                        getString(R.string.transfer_success_message), R.string.confirm_button,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                getDialog().dismiss();
                                                // Confirming returns to the home page only when the
                                                // host is HomeActivity; otherwise it just closes the
                                                // dialog.
                                                if (mActivity instanceof HomeActivity) {
                                                    ((HomeActivity) mActivity).backToHomePage();
                                                }
                                            }
                                        }, -1, null);
                                dismissLoadingProgressDialog();
                            }
                        });
                    }
                };
                thread.start();
                break;
        }
    }

    @Override
    public void onVolleyError(int messageID, int result, String errorMessage) {
        // The loading dialog is dismissed for every error. ID 5 then shows the invalid-transfer
        // toast and ID 0 the no-network toast; any other ID shows nothing more.
        dismissLoadingProgressDialog();
        switch (messageID) {
            case 5:
                MyUtil.showToast(R.string.transfer_invalid_message, mActivity);
                break;
            case 0:
                MyUtil.showToast(R.string.no_network, mActivity);
                break;
        }
    }
}
