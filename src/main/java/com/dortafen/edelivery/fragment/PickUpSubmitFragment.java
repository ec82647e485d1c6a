/*
 * Runs a pick-up confirmation screen that unlocks a form (warehouse staff name, optional ID,
 * remarks, signature) only when the shipper's stored lock value and pick-up password settings
 * allow it, then queues a submit request and marks the selected orders locally. onCreate loads the
 * shipper profile and settings from DatabaseOperation. checkShipperLock turns them into enabled or
 * disabled widgets and click listeners, and runs again whenever the lock-value broadcast arrives
 * while the fragment is resumed. Wrong password attempts are counted in a persisted
 * ShipperPasswordTryTimesModel, and reaching the maximum queues an account-lock request on a
 * background thread. The signature comes back from SignatureActivity through onActivityResult.
 */
package com.dortafen.edelivery.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.SignatureActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnToolBarRightButtonClickListener;
import com.dortafen.edelivery.model.ShipperPasswordTryTimesModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.ShipperSettingModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PhotoUtil;
import com.dortafen.edelivery.utils.Setting;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the check button, the signature image and the submit button, and
 * handles the toolbar's right button by queueing a lock-value check.
 */
public class PickUpSubmitFragment extends BaseFragment implements View.OnClickListener, OnToolBarRightButtonClickListener {

    private TextView mShipperPasswordHint;
    private EditText mShipperPasswordEditText;
    private TextView mTryTimesTextView;
    private Button mCheckButton;

    private TextView mWarehouseStaffNameHint;
    private TextView mIdOptionalHint;
    private EditText mRemarksEditText;
    private TextView mSignatureHint;
    private EditText mWarehouseStaffNameEditText;
    private EditText mIdOptionalEditText;
    private ImageView mSignatureImageView;
    private Button mSubmitButton;
    /**
     * Matched in onActivityResult so that only results started from the signature image are read.
     */
    private static final int TAKE_SIGNATURE_REQUEST_CODE = 105;
    /**
     * Stays null until SignatureActivity returns a signature; the submit branch refuses to
     * continue while it is null.
     */
    private Bitmap mSignatureBitmap;

    private ShipperProfileModel mShipperProfileModel;
    private ShipperSettingModel mShipperSettingModel;
    /**
     * Loaded or created only in the branch where the lock value is 2 and the pick-up password is
     * enabled; the check button is enabled only in that branch, so onClick can use it there.
     */
    private ShipperPasswordTryTimesModel mShipperPasswordTryTimesModel;

    public static final String SHIPPER_ID = "SHIPPER_ID";
    /**
     * The string stored under this key is later parsed with new JSONArray, so callers must pass
     * JSON array text of order IDs.
     */
    public static final String SUBMIT_ORDER_OL_STRING = "SUBMIT_ORDER_OL_STRING";

    private int mShipperID;
    private String mSubmitOrderIDArrayString;

    private BroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is dereferenced directly, so the fragment must be created with arguments; a
        // missing SHIPPER_ID key reads as 0 through Bundle.getInt.
        Bundle bundle = getArguments();
        mShipperID = bundle.getInt(SHIPPER_ID);
        mSubmitOrderIDArrayString = bundle.getString(SUBMIT_ORDER_OL_STRING);

        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        mShipperSettingModel = databaseOperation.getShipperSettingModel(mShipperID);
        mShipperProfileModel = databaseOperation.getShipperProfileModel(mShipperID);

        // The action here must match the string tested in onReceive; the receiver is registered as
        // not exported, so only broadcasts from this app reach it.
        mIntentFilter = new IntentFilter("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE")) {
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    // Both models are reread before checkShipperLock so the widget states follow
                    // the newly stored lock value and password settings.
                    mShipperSettingModel = databaseOperation.getShipperSettingModel(mShipperID);
                    mShipperProfileModel = databaseOperation.getShipperProfileModel(mShipperID);
                    checkShipperLock();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_up_submit, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_pick_up);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShipperPasswordHint = view.findViewById(R.id.shipper_password_hint);
        mShipperPasswordEditText = view.findViewById(R.id.shipper_password_edittext);
        mTryTimesTextView = view.findViewById(R.id.try_times);
        mCheckButton = view.findViewById(R.id.check_button);

        mWarehouseStaffNameHint = view.findViewById(R.id.warehouse_staff_name_hint);
        mIdOptionalHint = view.findViewById(R.id.id_optional_hint);
        mRemarksEditText = view.findViewById(R.id.remarks);
        mSignatureHint = view.findViewById(R.id.signature_hint);
        mWarehouseStaffNameEditText = view.findViewById(R.id.warehouse_staff_name_edittext);
        mIdOptionalEditText = view.findViewById(R.id.id_optional_edittext);
        mSignatureImageView = view.findViewById(R.id.signature_imageview);
        mSubmitButton = view.findViewById(R.id.submit_button);

        // Only the check button gets a listener here; the signature image and submit button get
        // theirs from checkShipperLock or a successful password check, and lose them when the form
        // is disabled.
        mCheckButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it touches the views found in onViewCreated.
        checkShipperLock();
    }

    /**
     * Chooses one of three states: lock value 2 with the pick-up password enabled shows only the
     * password section; lock value 2 without the password enables the form directly; any other
     * value disables everything. For example, lock value 2, password enabled, 3 stored attempts
     * and a maximum of 3 also disables the password section, leaving nothing usable.
     */
    private void checkShipperLock() {
        if (mShipperProfileModel.getLocked() == 2) {
            if (mShipperSettingModel.getPickUpPasswordEnable() == 1) {
                // pick-up password required before the form is enabled
                mShipperPasswordHint.setEnabled(true);
                mShipperPasswordEditText.setEnabled(true);
                mCheckButton.setEnabled(true);

                mWarehouseStaffNameHint.setEnabled(false);
                mIdOptionalHint.setEnabled(false);
                mRemarksEditText.setEnabled(false);
                mSignatureHint.setEnabled(false);
                mWarehouseStaffNameEditText.setEnabled(false);
                mIdOptionalEditText.setEnabled(false);
                mSignatureImageView.setImageResource(R.drawable.signature_disable_default);
                // Removing the listeners, rather than disabling the views, is what stops the
                // signature image and submit button from reacting.
                mSignatureImageView.setOnClickListener(null);
                mSubmitButton.setOnClickListener(null);

                DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                mShipperPasswordTryTimesModel = databaseOperation.getShipperPasswordTryTimesModel(mShipperID);
                // With no stored record, a new one is seeded with the current pick-up and return
                // passwords, and its attempt count stays at the model's default.
                if (mShipperPasswordTryTimesModel == null) {
                    mShipperPasswordTryTimesModel = new ShipperPasswordTryTimesModel();
                    mShipperPasswordTryTimesModel.setShipperID(mShipperID);
                    mShipperPasswordTryTimesModel.setPickupPassword(mShipperSettingModel.getPickUpPassword());
                    mShipperPasswordTryTimesModel.setReturnPassword(mShipperSettingModel.getReturnPassword());
                    databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                } else if (!mShipperPasswordTryTimesModel.getPickupPassword().equals(mShipperSettingModel.getPickUpPassword())) {
                    mShipperPasswordTryTimesModel.setPickupPassword(mShipperSettingModel.getPickUpPassword());
                    mShipperPasswordTryTimesModel.setPickupPasswordTryTimes(0);
                    databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                }

                if (mShipperPasswordTryTimesModel.getPickupPasswordTryTimes() > 0) {
                    mTryTimesTextView.setVisibility(View.VISIBLE);
                    // The try_times format takes two string arguments, the current count and the
                    // maximum, for example "2" and "5".
                    mTryTimesTextView.setText(String.format(getString(R.string.try_times), String.valueOf(mShipperPasswordTryTimesModel.getPickupPasswordTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));
                    // Using >= keeps the section locked even if the stored count has gone past a
                    // lowered maximum.
                    if (mShipperPasswordTryTimesModel.getPickupPasswordTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                        mShipperPasswordHint.setEnabled(false);
                        mShipperPasswordEditText.setEnabled(false);
                        mCheckButton.setEnabled(false);
                    }
                } else {
                    mTryTimesTextView.setText("");
                    mTryTimesTextView.setVisibility(View.GONE);
                }
            } else {
                // unlock
                mShipperPasswordHint.setEnabled(false);
                mShipperPasswordEditText.setEnabled(false);
                mCheckButton.setEnabled(false);

                mWarehouseStaffNameHint.setEnabled(true);
                mIdOptionalHint.setEnabled(true);
                mRemarksEditText.setEnabled(true);
                mSignatureHint.setEnabled(true);
                mWarehouseStaffNameEditText.setEnabled(true);
                mIdOptionalEditText.setEnabled(true);
                mSignatureImageView.setImageResource(R.drawable.signature_enable_default);
                mSignatureImageView.setOnClickListener(this);
                mSubmitButton.setOnClickListener(this);
            }
        } else {
            // disable
            mShipperPasswordHint.setEnabled(false);
            mShipperPasswordEditText.setEnabled(false);
            mCheckButton.setEnabled(false);

            mWarehouseStaffNameHint.setEnabled(false);
            mIdOptionalHint.setEnabled(false);
            mRemarksEditText.setEnabled(false);
            mSignatureHint.setEnabled(false);
            mWarehouseStaffNameEditText.setEnabled(false);
            mIdOptionalEditText.setEnabled(false);
            mSignatureImageView.setImageResource(R.drawable.signature_disable_default);
            mSignatureImageView.setOnClickListener(null);
            mSubmitButton.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException; broadcasts are received
        // only while the fragment is resumed.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button:
                DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();

                // The typed text goes through MyUtil.generateMD5 and is compared with the stored
                // pick-up password string; on a match the form is enabled in the same way as the
                // unlock branch and the attempt count returns to 0.
                if (MyUtil.generateMD5(mShipperPasswordEditText.getText().toString()).equals(mShipperSettingModel.getPickUpPassword())) {
                    mShipperPasswordHint.setEnabled(false);
                    mShipperPasswordEditText.setEnabled(false);
                    mCheckButton.setEnabled(false);

                    mWarehouseStaffNameHint.setEnabled(true);
                    mIdOptionalHint.setEnabled(true);
                    mRemarksEditText.setEnabled(true);
                    mSignatureHint.setEnabled(true);
                    mWarehouseStaffNameEditText.setEnabled(true);
                    mIdOptionalEditText.setEnabled(true);
                    mSignatureImageView.setImageResource(R.drawable.signature_enable_default);
                    mSignatureImageView.setOnClickListener(this);
                    mSubmitButton.setOnClickListener(this);

                    mShipperPasswordTryTimesModel.setPickupPasswordTryTimes(0);
                    mTryTimesTextView.setText(null);
                    mTryTimesTextView.setVisibility(View.GONE);
                } else {
                    // For a wrong password with a maximum of 3, the third failure brings the count
                    // to 3, which meets the limit, so the section is disabled, a toast is shown
                    // and a lock request is queued.
                    mShipperPasswordTryTimesModel.setPickupPasswordTryTimes(mShipperPasswordTryTimesModel.getPickupPasswordTryTimes() + 1);
                    mTryTimesTextView.setVisibility(View.VISIBLE);
                    mTryTimesTextView.setText(String.format(getString(R.string.try_times), String.valueOf(mShipperPasswordTryTimesModel.getPickupPasswordTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));
                    if (mShipperPasswordTryTimesModel.getPickupPasswordTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                        mShipperPasswordHint.setEnabled(false);
                        mShipperPasswordEditText.setEnabled(false);
                        mCheckButton.setEnabled(false);
                        MyUtil.showToast(R.string.toast_lock_shipper, mContext);
                        // lockShipperAccount does database work, so it runs on its own thread
                        // instead of the UI thread.
                        new Thread() {
                            public void run() {
                                lockShipperAccount();
                            }
                        }.start();
                    }
                }
                // The count is saved after both outcomes, so checkShipperLock sees the same value
                // after a restart or a broadcast.
                databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                break;
            case R.id.signature_imageview:
                Intent intent = new Intent(mActivity, SignatureActivity.class);
                startActivityForResult(intent, TAKE_SIGNATURE_REQUEST_CODE);
                break;
            case R.id.submit_button:
                // The staff name is checked first, then the signature; the ID and remarks fields
                // may be empty.
                if (MyUtil.isEmpty(mWarehouseStaffNameEditText.getText().toString())) {
                    MyUtil.showToast(R.string.no_staff_name, mContext);
                } else if (mSignatureBitmap == null) {
                    MyUtil.showToast(R.string.no_signature, mContext);
                } else {
                    // The progress dialog is shown before the thread starts; submitSHDPOrder posts
                    // its result dialog back to the UI thread in its finally block.
                    showLoadingProgressDialog();
                    new Thread() {
                        public void run() {
                            submitSHDPOrder();
                            dismissLoadingProgressDialog();
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Queues a CheckShipperLockValue request with request type 13 instead of sending it directly.
     */
    @Override
    public void onToolBarRightButtonClick() {
        showLoadingProgressDialog();
        new Thread() {
            public void run() {
                try {
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    UserModel userModel = databaseOperation.getUserModel();

                    // The layout is API version, encrypted user ID, device kind, Android ID,
                    // encrypted shipper ID, the submit time and a check value built from the
                    // values array.
                    String[] input = new String[7];
                    String submitTime = MyUtil.getCurrentTime();
                    input[0] = Setting.API_VERSION;
                    input[1] = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
                    input[2] = Setting.DEVICE_KIND;
                    input[3] = MyUtil.getAndroidID(mContext);
                    input[4] = AESHelper.encrypt(String.valueOf(mShipperID));
                    input[5] = submitTime;

                    String[] values = new String[4];
                    values[0] = Setting.CC_BASE;
                    // The same submitTime string goes into input[5] and into the check value, so
                    // both must come from this single getCurrentTime call.
                    values[1] = submitTime;
                    values[2] = String.valueOf(mShipperID);
                    values[3] = Setting.CC_CheckShipperLockValue;

                    input[6] = MyUtil.generateMD5(values);

                    String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_CheckShipperLockValue, input);

                    databaseOperation.putRequestToQueue(jsonString, 13, userModel.getUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a 13-element SubmitSHDPOrder request, queues it as request type 7, then sets every
     * submitted order's local status to -1, and always shows the confirmation dialog afterwards.
     */
    public void submitSHDPOrder() {
        try {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String[] input;

            /* ----SHDPOrderFormSubmit---- */
            input = new String[13];
            String staffName = mWarehouseStaffNameEditText.getText().toString();
            String staffID = mIdOptionalEditText.getText().toString();
            // The sender data is packed as JSON with keys SN (staff name), SID (optional ID) and
            // SIGN (the signature bitmap converted to a string by PhotoUtil), and the whole object
            // is encrypted into input[5].
            JSONObject senderData = new JSONObject();
            senderData.put("SN", staffName);
            senderData.put("SID", staffID);
            senderData.put("SIGN", PhotoUtil.convertBitmapToString(mSignatureBitmap));

            String submitTime = MyUtil.getCurrentTime();
            input[0] = Setting.API_VERSION;
            input[1] = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            input[2] = Setting.DEVICE_KIND;
            input[3] = MyUtil.getAndroidID(mContext);
            input[4] = AESHelper.encrypt(mSubmitOrderIDArrayString);
            input[5] = AESHelper.encrypt(senderData.toString());
            // Latitude and longitude are read from HomeActivity's static fields when the request
            // is built.
            input[6] = AESHelper.encrypt(HomeActivity.LATITUDE);
            input[7] = AESHelper.encrypt(HomeActivity.LONGITUDE);
            input[8] = AESHelper.encrypt(mRemarksEditText.getText().toString());
            // A fixed value of "1" is always sent in this slot.
            input[9] = AESHelper.encrypt("1");
            input[10] = AESHelper.encrypt(submitTime);

            String[] values = new String[3];
            values[0] = Setting.CC_BASE;
            values[1] = submitTime;
            values[2] = Setting.CC_SubmitSHDPOrder;

            // The submit time appears twice: encrypted at index 10 and plain at index 11, and the
            // plain form is the one also fed into the check value.
            input[11] = submitTime;
            input[12] = MyUtil.generateMD5(values);

            String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_SubmitSHDPOrder, input);

            databaseOperation.putRequestToQueue(jsonString, 7, userModel.getUserID());

            /* ----SHDPOrderFormSubmit---- */


            JSONArray jsonArray = new JSONArray(mSubmitOrderIDArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                databaseOperation.updateOrderStatus(String.valueOf(jsonArray.get(i)), -1);
            }
        } catch (Exception e) {
            // Any exception, including malformed order-ID JSON, is only printed; the finally block
            // still shows the dialog.
            e.printStackTrace();
        } finally {
            // This method runs on a worker thread, so the dialog must be posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.pick_up_submit_message), R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getDialog().dismiss();
                            // Only a HomeActivity host is sent back to its home page; with any
                            // other host the dialog is simply dismissed.
                            if (mActivity instanceof HomeActivity) {
                                ((HomeActivity) mActivity).backToHomePage();
                            }
                        }
                    }, -1, null);
                }
            });
        }
    }

    /**
     * Queues a LockSAccount request with request type 10; lockTime is used at indexes 5 and 7 and
     * in the check value, and index 6 carries a fixed "1".
     */
    public void lockShipperAccount() {
        try {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String[] input = new String[9];
            String lockTime = MyUtil.getCurrentTime();
            input[0] = Setting.API_VERSION;
            input[1] = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            input[2] = Setting.DEVICE_KIND;
            input[3] = MyUtil.getAndroidID(mContext);
            input[4] = AESHelper.encrypt(String.valueOf(mShipperID));
            input[5] = lockTime;
            input[6] = "1";
            input[7] = lockTime;

            // Unlike the lock-value check, the values for this check value do not include the
            // shipper ID.
            String[] values = new String[3];
            values[0] = Setting.CC_BASE;
            values[1] = lockTime;
            values[2] = Setting.CC_LockSAccount;

            input[8] = MyUtil.generateMD5(values);

            String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_LockSAccount, input);

            databaseOperation.putRequestToQueue(jsonString, 10, userModel.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The language setting is reapplied on every result, before the request code is checked.
        mActivity.changeLanguageBySetting(false);
        // A cancelled or failed signature capture leaves the previous bitmap and image unchanged.
        if (requestCode == TAKE_SIGNATURE_REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK) {
            byte[] byteArray = data.getByteArrayExtra("SIGNATURE_BITMAP");
            if (byteArray != null) {
                // The returned bytes are decoded into the bitmap that both the submit check and
                // the SIGN field use.
                mSignatureBitmap = MyUtil.bytesToBimap(byteArray);
                mSignatureImageView.setImageBitmap(mSignatureBitmap);
            }
        }
    }
}
