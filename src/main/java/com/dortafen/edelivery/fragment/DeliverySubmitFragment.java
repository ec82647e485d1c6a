/*
 * Runs the last step of a delivery. It shows the shipment and the shipper's logo, and keeps the
 * customer-name, ID and signature inputs locked behind a security-token check. onCreate reads the
 * delivery and its item lists from the fragment arguments, and onActivityCreated fills the screen
 * and then calls checkOrderLock to decide which inputs are usable. Wrong tokens raise a per-order
 * counter that is saved in the local database; reaching the shipper's maximum queues a lock
 * request. Submission, locking and lock-value checks all build encrypted request JSON and put it
 * on a database request queue, not on the network directly.
 */
package com.dortafen.edelivery.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.SignatureActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnToolBarRightButtonClickListener;
import com.dortafen.edelivery.model.CollectItemModel;
import com.dortafen.edelivery.model.DeliveryListModel;
import com.dortafen.edelivery.model.DeliveryModel;
import com.dortafen.edelivery.model.OrderTokenTryTimesModel;
import com.dortafen.edelivery.model.RemarkItemModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.ShipperSettingModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PhotoUtil;
import com.dortafen.edelivery.utils.Setting;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the check button, the signature image and the submit button. It
 * is also the toolbar right-button listener that queues a lock-value check.
 */
public class DeliverySubmitFragment extends BaseFragment implements View.OnClickListener, OnToolBarRightButtonClickListener {
    private TextView mShipmentID;
    private TextView mTryTimes;
    private EditText mTokenEditText;
    private TextView mTokenHint;
    private TextView mCustomerNameHint;
    private TextView mIdOptionalHint;
    private TextView mSignatureHint;

    private EditText mCustomerNameEditText;
    private EditText mIdOptionalEditText;
    private ImageView mSignatureImageView;
    private Button mSubmitButton;
    private Button mCheckButton;
    private ImageView mShipperLogoImageView;

    /**
     * Comes from the arguments but is replaced in checkOrderLock by the result of
     * updateDeliveryModelToken, so later token comparisons use the refreshed security token.
     */
    private DeliveryModel mDeliveryModel;
    private ArrayList<DeliveryListModel> mDeliveryListModelList;
    private ArrayList<CollectItemModel> mCollectItemModelList;
    private ArrayList<RemarkItemModel> mRemarkItemModelList;
    private UserModel mUserModel;
    private ShipperProfileModel mShipperProfileModel;
    private ShipperSettingModel mShipperSettingModel;
    /**
     * Holds the failed-token count for this order and the token it was counted against; it is
     * loaded or created in checkOrderLock and saved after every check-button click.
     */
    private OrderTokenTryTimesModel mOrderTokenTryTimesModel;
    private String mCourierComment;
    /**
     * Set only from the SignatureActivity result; submit refuses to proceed while it is null.
     */
    private Bitmap mSignatureBitmap;

    /**
     * The filter and receiver are built in onCreate, registered in onResume and unregistered in
     * onPause, so lock updates arrive only while the fragment is resumed.
     */
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;

    public DeliverySubmitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is required and this line fails without it; the delivery and
        // collect lists are iterated without null checks in submitDCOrder, while the remark list
        // may be absent.
        mDeliveryModel = bundle.getParcelable("KEY_DELIVERY_MODEL");
        mDeliveryListModelList = bundle.getParcelableArrayList("KEY_DELIVERY_ITEM_LIST");
        mCollectItemModelList = bundle.getParcelableArrayList("KEY_COLLECTED_ITEM_LIST");
        mRemarkItemModelList = bundle.getParcelableArrayList("KEY_REMARK_ITEM_LIST");
        // Defaults to an empty string, so the CMT field of the submitted data is never null.
        mCourierComment = bundle.getString("KEY_REMARK", "");

        mIntentFilter = new IntentFilter("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE");

        // On the check-lock action the receiver reruns checkOrderLock, so a changed lock value
        // refreshes the form without leaving the screen.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE"))
                    checkOrderLock();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_submit, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_delivery);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShipmentID = view.findViewById(R.id.shipment_id);
        mTokenHint = view.findViewById(R.id.token_hint);
        mTryTimes = view.findViewById(R.id.try_times);
        mTokenEditText = view.findViewById(R.id.token_edittext);
        mCheckButton = view.findViewById(R.id.check_button);
        mCustomerNameHint = view.findViewById(R.id.customer_name_hint);
        mIdOptionalHint = view.findViewById(R.id.id_optional_hint);
        mSignatureHint = view.findViewById(R.id.signature_hint);
        mCustomerNameEditText = view.findViewById(R.id.customer_name_edittext);
        mIdOptionalEditText = view.findViewById(R.id.id_optional_edittext);
        mSignatureImageView = view.findViewById(R.id.signature_imageview);
        mSubmitButton = view.findViewById(R.id.submit_button);
        mShipperLogoImageView = view.findViewById(R.id.shipper_logo_imageview);

        // Only the check button gets a listener here; the signature image and submit button
        // receive theirs after a correct token, so the rest of the form ignores taps until then.
        mCheckButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData must run first because checkOrderLock reads mShipperSettingModel, which setData
        // loads.
        setData();
        checkOrderLock();
    }

    private void setData() {
        mShipmentID.setText(mDeliveryModel.getShipmentID());

        // The user, shipper settings and shipper profile are read from the local database, keyed
        // by the delivery's shipper ID.
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        mUserModel = databaseOperation.getUserModel();
        mShipperSettingModel = databaseOperation.getShipperSettingModel(mDeliveryModel.getShipperID());
        mShipperProfileModel = databaseOperation.getShipperProfileModel(mDeliveryModel.getShipperID());

        // The logo request is built on a worker thread; any exception is only printed, so a failed
        // fetch leaves the screen usable.
        new Thread() {
            public void run() {
                try {
                    String timeStamp = MyUtil.getCurrentTime();
                    String apiVersion = Setting.API_VERSION;
                    String userID = AESHelper.encrypt(String.valueOf(mUserModel.getUserID()));
                    String verifyCode = AESHelper.encrypt(String.valueOf(mUserModel.getVerifyCode()));
                    String deviceKind = Setting.DEVICE_KIND;
                    String deviceID = MyUtil.getAndroidID(mContext);
                    String shipperID = AESHelper.encrypt(String.valueOf(mShipperProfileModel.getShipperID()));
                    String photoType = AESHelper.encrypt("3");
                    // The same timeStamp is sent in the values and mixed into the MD5 hash, so
                    // both must come from this single call.
                    String hashCode = MyUtil.generateMD5(Setting.CC_BASE, timeStamp, Setting.CC_Obtainphoto);

                    // Values are positional and are paired with Setting.KEY_Obtainphoto, so their
                    // order must not change.
                    String[] values = new String[] {apiVersion, userID, verifyCode, deviceKind, deviceID, shipperID, photoType, timeStamp, hashCode};
                    VolleyModule.getImageFromServer(mContext, mUserModel.getUserID(), "3", mShipperProfileModel.getLogoID(), -1, values, Setting.KEY_Obtainphoto, "https://delivery-api.example/cms/mapi/Obtainphoto", mShipperLogoImageView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    private void checkOrderLock() {
        // Only a lock value of 2 opens token entry; any other value disables the token, name, ID
        // and signature inputs and drops the submit listener, so the form is read-only.
        if (mDeliveryModel.getLocked() == 2) {
            mTokenHint.setEnabled(true);
            mTokenEditText.setEnabled(true);
            mCheckButton.setEnabled(true);

            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            mOrderTokenTryTimesModel = databaseOperation.getOrderTokenTryTimesModel(mDeliveryModel.getOrderID());
            // Refreshes the security token from the database before it is compared with the stored
            // counter record below.
            mDeliveryModel = databaseOperation.updateDeliveryModelToken(mDeliveryModel);

            // On the first visit for this order, a counter record tied to the current token is
            // created and saved.
            if (mOrderTokenTryTimesModel == null) {
                mOrderTokenTryTimesModel = new OrderTokenTryTimesModel();
                mOrderTokenTryTimesModel.setOrderID(mDeliveryModel.getOrderID());
                mOrderTokenTryTimesModel.setToken(mDeliveryModel.getSecurityToken());
                databaseOperation.updateOrderTokenTryTimesModel(mOrderTokenTryTimesModel);
            } else {
                // A changed token resets the count to 0, so failures against an old token do not
                // carry over; for example, 2 misses on token A become 0 once the token is B.
                if (!mOrderTokenTryTimesModel.getToken().equals(mDeliveryModel.getSecurityToken())) {
                    mOrderTokenTryTimesModel.setToken(mDeliveryModel.getSecurityToken());
                    mOrderTokenTryTimesModel.setTokenTryTimes(0);
                    databaseOperation.updateOrderTokenTryTimesModel(mOrderTokenTryTimesModel);
                }
            }

            // A saved count is shown as current against maximum attempts; reopening with 3 misses
            // and a maximum of 3 disables token entry at once.
            if (mOrderTokenTryTimesModel.getTokenTryTimes() > 0) {
                mTryTimes.setVisibility(View.VISIBLE);
                mTryTimes.setText(String.format(getString(R.string.try_times), String.valueOf(mOrderTokenTryTimesModel.getTokenTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));

                if (mOrderTokenTryTimesModel.getTokenTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                    mTokenHint.setEnabled(false);
                    mTokenEditText.setEnabled(false);
                    mCheckButton.setEnabled(false);
                }
            } else {
                mTryTimes.setText("");
                mTryTimes.setVisibility(View.GONE);
            }
        } else {
            mTokenHint.setEnabled(false);
            mTokenEditText.setEnabled(false);
            mCheckButton.setEnabled(false);

            mCustomerNameHint.setEnabled(false);
            mIdOptionalHint.setEnabled(false);
            mSignatureHint.setEnabled(false);

            mCustomerNameEditText.setEnabled(false);
            mIdOptionalEditText.setEnabled(false);
            // Clearing the listeners here means the signature image and submit button ignore taps
            // even though the button itself is not disabled.
            mSignatureImageView.setImageResource(R.drawable.signature_disable_default);
            mSignatureImageView.setOnClickListener(null);

            mSubmitButton.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so only broadcasts from inside this app reach the receiver.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers again, so each pause must
        // unregister.
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_button) {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();

            // The typed text is hashed with MD5 and compared with the stored security token, so
            // the stored token is a hash; an empty entry is hashed and compared too.
            if (MyUtil.generateMD5(mTokenEditText.getText().toString()).equals(mDeliveryModel.getSecurityToken())) {
                mTokenHint.setEnabled(false);
                mTokenEditText.setEnabled(false);
                mCheckButton.setEnabled(false);

                mCustomerNameHint.setEnabled(true);
                mIdOptionalHint.setEnabled(true);
                mSignatureHint.setEnabled(true);

                mCustomerNameEditText.setEnabled(true);
                mIdOptionalEditText.setEnabled(true);
                mSignatureImageView.setImageResource(R.drawable.signature_enable_default);
                mSignatureImageView.setOnClickListener(this);

                mSubmitButton.setOnClickListener(this);

                // A correct token resets the counter to 0, and the reset is saved after the
                // branch.
                mOrderTokenTryTimesModel.setTokenTryTimes(0);
                mTryTimes.setText(null);
                mTryTimes.setVisibility(View.GONE);
            } else {
                // Each miss adds one; with a maximum of 3, the third miss reaches 3 >= 3, which
                // disables token entry, shows the lock toast and queues lockOrder.
                mOrderTokenTryTimesModel.setTokenTryTimes(mOrderTokenTryTimesModel.getTokenTryTimes() + 1);
                mTryTimes.setVisibility(View.VISIBLE);
                mTryTimes.setText(String.format(getString(R.string.try_times), String.valueOf(mOrderTokenTryTimesModel.getTokenTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));

                if (mOrderTokenTryTimesModel.getTokenTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                    mTokenHint.setEnabled(false);
                    mTokenEditText.setEnabled(false);
                    mCheckButton.setEnabled(false);

                    MyUtil.showToast(R.string.toast_lock_order, mContext);
                    // lockOrder runs on a worker thread because it encrypts values and writes to
                    // the database.
                    new Thread(){
                        public void run() {
                            lockOrder();
                        }
                    }.start();
                }
            }

            // Saved after either branch, so the count survives leaving and reopening the screen.
            databaseOperation.updateOrderTokenTryTimesModel(mOrderTokenTryTimesModel);
        } else if (id == R.id.signature_imageview) {
            // Request code 105 is the one onActivityResult checks for the signature result.
            startActivityForResult(new Intent(mActivity, SignatureActivity.class), 105);
        } else if (id == R.id.submit_button) {
            // The customer name and signature are required; the ID field is optional and is sent
            // as typed, even when empty.
            if (MyUtil.isEmpty(mCustomerNameEditText.getText().toString())) {
                MyUtil.showToast(R.string.no_customer_name, mContext);
            } else if (mSignatureBitmap == null) {
                MyUtil.showToast(R.string.no_signature, mContext);
            } else {
                // Submission runs off the UI thread, and the dialog is dismissed after
                // submitDCOrder returns, whether it finished or caught an exception.
                showLoadingProgressDialog();
                new Thread() {
                    public void run() {
                        submitDCOrder();
                        dismissLoadingProgressDialog();
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the delivery, collect and remark payloads from the argument lists and form input,
     * encrypts them with the user, device and location fields, and queues the request. It then
     * marks the order locally and shows a confirmation that returns to the Delivery screen. Runs
     * on a worker thread.
     */
    public void submitDCOrder() {
        try {
            String timestamp = MyUtil.getCurrentTime();
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            JSONArray deliveryItemJSONArray = new JSONArray();
            for (DeliveryListModel deliveryListModel : mDeliveryListModelList) {
                JSONObject deliveryListObject = new JSONObject();
                deliveryListObject.put("DIID", deliveryListModel.getDeliveryItemID());
                // A reject quantity of exactly "0" sends HR "2", and any other string sends "1";
                // RQ is passed through unchanged, so "0" gives HR "2" and "3" gives HR "1".
                if (deliveryListModel.getRejectQuantity().equals("0")) {
                    deliveryListObject.put("HR", "2");
                } else {
                    deliveryListObject.put("HR", "1");
                }
                deliveryListObject.put("RQ", deliveryListModel.getRejectQuantity());
                deliveryItemJSONArray.put(deliveryListObject);
            }

            JSONArray collectItemJSONArray = new JSONArray();
            for (CollectItemModel collectItemModel : mCollectItemModelList) {
                JSONObject collectItemObject = new JSONObject();
                collectItemObject.put("CIID", collectItemModel.getCollectItemID());
                // A collect item ID of -1 sends its own name and quantity as DESC and QTY; other
                // items send both as empty strings and are identified by CIID alone.
                if (collectItemModel.getCollectItemID() == -1) {
                    collectItemObject.put("DESC", collectItemModel.getItemName());
                    collectItemObject.put("QTY", collectItemModel.getItemQuantity());
                } else {
                    collectItemObject.put("DESC", "");
                    collectItemObject.put("QTY", "");
                }
                collectItemObject.put("CQ", collectItemModel.getCollectedQuantity());
                collectItemJSONArray.put(collectItemObject);
            }

            String customerName = mCustomerNameEditText.getText().toString();
            String customerID = mIdOptionalEditText.getText().toString();

            JSONObject data = new JSONObject();
            // DI and CI are stored as JSON text inside data, not as nested arrays.
            data.put("DI", deliveryItemJSONArray.toString());
            data.put("CI", collectItemJSONArray.toString());
            data.put("CMT", mCourierComment);
            data.put("CN", customerName);
            data.put("CID", customerID);
            data.put("SIGN", PhotoUtil.convertBitmapToString(mSignatureBitmap));

            JSONArray remarkArray = new JSONArray();
            // Remarks are optional; a null list sends an empty JSON array.
            if (mRemarkItemModelList != null) {
                for (RemarkItemModel remarkItemModel : mRemarkItemModelList) {
                    JSONObject remarkJSONObject = new JSONObject();
                    Bitmap photoBitmap = remarkItemModel.getRemarkBitmap();
                    ByteArrayOutputStream remarkByteArrayOutputStream = new ByteArrayOutputStream();
                    // Each remark photo is re-encoded as JPEG at quality 80 and decoded back, so
                    // the string built from it carries that compression.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, remarkByteArrayOutputStream);
                    byte[] byteArray = remarkByteArrayOutputStream.toByteArray();
                    photoBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    String photoString = PhotoUtil.convertBitmapToString(photoBitmap);
                    remarkJSONObject.put("PH", photoString);
                    remarkJSONObject.put("RMK", remarkItemModel.getRemark());
                    remarkArray.put(remarkJSONObject);
                }
            }

            String apiVersion = Setting.API_VERSION;
            String userID = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);
            String orderID = AESHelper.encrypt(String.valueOf(mDeliveryModel.getOrderID()));
            // The data object and the remark array are each encrypted as one whole JSON string.
            String dataString = AESHelper.encrypt(data.toString());
            String remarkString = AESHelper.encrypt(remarkArray.toString());
            String latitude = AESHelper.encrypt(HomeActivity.LATITUDE);
            String longitude = AESHelper.encrypt(HomeActivity.LONGITUDE);
            String currentTime = AESHelper.encrypt(timestamp);
            // The hash covers the base constant, the plain timestamp, the plain order ID and the
            // submit constant; the timestamp is sent both encrypted as currentTime and in plain
            // text.
            String hashCode = MyUtil.generateMD5(Setting.CC_BASE, timestamp, String.valueOf(mDeliveryModel.getOrderID()), Setting.CC_SubmitDCOrder);

            String[] values = new String[] {apiVersion, userID, deviceKind, deviceID, orderID, dataString, remarkString, latitude, longitude, currentTime, timestamp, hashCode};
            String dcOrderJSON = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_SubmitDCOrder, values);

            // The request is queued with type 8 instead of being sent, and the order status is
            // then set to -1 locally.
            databaseOperation.putRequestToQueue(dcOrderJSON, 8, userModel.getUserID());

            databaseOperation.updateOrderStatus(String.valueOf(mDeliveryModel.getOrderID()), -1);

            // The dialog must be built on the main thread because this method runs on a worker.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.delivery_submit_message), R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                            // The target fragment receives RESULT_OK before the stack is popped
                            // back to the "Delivery" entry; flag 0 keeps that entry itself on top.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            fragmentManager.popBackStackImmediate("Delivery", 0);
                        }
                    }, -1, null);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // The toast is posted to the UI thread because exceptions are caught on the worker
            // thread.
            mActivity.runOnUiThread(() -> MyUtil.showToast(R.string.error, mContext));
        }
    }

    /**
     * Queues a lock request of type 11 for this order with the current location; the timestamp
     * fills two positions in the values and also feeds the hash.
     */
    public void lockOrder() {
        try {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String timestamp = MyUtil.getCurrentTime();
            String apiVersion = Setting.API_VERSION;
            String userID = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);
            String orderID = AESHelper.encrypt(String.valueOf(mDeliveryModel.getOrderID()));
            String latitude = AESHelper.encrypt(HomeActivity.LATITUDE);
            String longitude = AESHelper.encrypt(HomeActivity.LONGITUDE);

            // The hash uses the plain order ID and timestamp, while the order ID sent in values is
            // encrypted.
            String hashCode = MyUtil.generateMD5(Setting.CC_BASE, timestamp, String.valueOf(mDeliveryModel.getOrderID()), Setting.CC_LockOrder);

            String[] values = new String[] {apiVersion, userID, deviceKind, deviceID, orderID, timestamp, latitude, longitude, timestamp, hashCode};
            String lockOrderJSON = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_LockOrder, values);

            databaseOperation.putRequestToQueue(lockOrderJSON, 11, userModel.getUserID());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues a lock-value check of type 12 for this order; it shows the loading dialog and does
     * the encryption on the calling thread.
     */
    @Override
    public void onToolBarRightButtonClick() {
        showLoadingProgressDialog();
        try {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String timestamp = MyUtil.getCurrentTime();
            String apiVersion = Setting.API_VERSION;
            String userID = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);
            String orderID = AESHelper.encrypt(String.valueOf(mDeliveryModel.getOrderID()));

            String hashCode = MyUtil.generateMD5(Setting.CC_BASE, timestamp, String.valueOf(mDeliveryModel.getOrderID()), Setting.CC_CheckOrderLockValue);

            String[] values = new String[] {apiVersion, userID, deviceKind, deviceID, orderID, timestamp, hashCode};
            String checkTokenJSON = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_CheckOrderLockValue, values);

            databaseOperation.putRequestToQueue(checkTokenJSON, 12, userModel.getUserID());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        mActivity.changeLanguageBySetting(false);

        // Only a successful result with data sets the signature; a cancelled result keeps any
        // earlier signature.
        if (requestCode == 105 && result != null && resultCode == Activity.RESULT_OK) {
            byte[] bytes = result.getByteArrayExtra("SIGNATURE_BITMAP");
            if (bytes != null) {
                // The returned bytes are decoded into the bitmap that submit later converts and
                // sends.
                mSignatureBitmap = MyUtil.bytesToBimap(bytes);
                mSignatureImageView.setImageBitmap(mSignatureBitmap);
            }
        }
    }

}
