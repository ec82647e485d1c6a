/*
 * Lets the user confirm the return of orders chosen earlier. The return needs a remark, a
 * warehouse staff name and optional ID, a captured signature and, when the shipper setting asks
 * for it, a return password. onCreate loads the shipper's setting and profile from the local
 * database, and checkShipperLock turns the password field and confirm button on or off from those
 * values and a stored wrong-try counter. It runs again whenever the lock-value broadcast arrives
 * while the fragment is resumed. On confirm, onClick checks the password and counts failures,
 * queueing an account lock at the limit. It then validates the checked orders, staff name and
 * signature, and calls submitSHDPOrder on a worker thread. That method queues the request, sets
 * each order's local status to -1 and shows a closing dialog.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.SignatureActivity;
import com.dortafen.edelivery.adapter.ReturnConfirmAdapter;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.interfaces.OnReturnItemCheckListener;
import com.dortafen.edelivery.interfaces.OnToolBarRightButtonClickListener;
import com.dortafen.edelivery.model.ReturnModel;
import com.dortafen.edelivery.model.ShipperPasswordTryTimesModel;
import com.dortafen.edelivery.model.ShipperProfileModel;
import com.dortafen.edelivery.model.ShipperSettingModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PhotoUtil;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.view.LinearListLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as click listener for the signature image and confirm button, as toolbar
 * right-button handler, and as the adapter's per-item check callback.
 */
public class ReturnConfirmFragment extends BaseFragment implements View.OnClickListener, OnToolBarRightButtonClickListener, OnReturnItemCheckListener {

    /**
     * Each entry's checked flag decides whether its order ID is submitted, and setData attaches
     * rejected and collect-item lists to every entry before the adapter shows them.
     */
    private ArrayList<ReturnModel> mSelectedReturnList;

    private ShipperProfileModel mShipperProfileModel;
    private ShipperSettingModel mShipperSettingModel;
    /**
     * Taken from the first list entry only, so the argument list must hold at least one order or
     * onCreate throws.
     */
    private int mShipperID;

    private CheckBox mSelectAllCheckBox;
    private EditText mRemarkEditText;
    private EditText mStaffNameEditText;
    private EditText mIDOptionalEditText;
    private ImageView mSignatureImageView;
    private TextView mShipperPasswordHint;
    private EditText mShipperPasswordEditText;
    /**
     * Stored count of wrong return-password entries for this shipper; assigned in checkShipperLock
     * only when the lock value is 2 and the return password is enabled, and read again by onClick.
     */
    private ShipperPasswordTryTimesModel mShipperPasswordTryTimesModel;
    private TextView mTryTimesTextView;
    private Button mConfirmButton;
    /**
     * Set only from the SignatureActivity result in onActivityResult; confirm refuses to submit
     * while it is null.
     */
    private Bitmap mSignatureBitmap;

    private LinearListLayout mReturnConfirmListLayout;
    private ReturnConfirmAdapter mReturnConfirmAdapter;

    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;

    /**
     * JSON text of the checked order IDs, built in onClick before the worker thread starts;
     * submitSHDPOrder both encrypts it and parses it back to update each order's status.
     */
    private String mSubmitOrderIDArrayString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The list must be passed under this key by whoever creates the fragment.
        mSelectedReturnList = bundle.getParcelableArrayList("KEY_RETURN_MODEL_LIST");
        mShipperID = mSelectedReturnList.get(0).getShipperID();

        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        mShipperSettingModel = databaseOperation.getShipperSettingModel(mShipperID);
        mShipperProfileModel = databaseOperation.getShipperProfileModel(mShipperID);

        // The receiver below only reacts when the intent action equals this same string.
        mIntentFilter = new IntentFilter("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE")) {
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    // Both models are reloaded from the database before checkShipperLock runs
                    // again, so the enabled state of the password field and confirm button follows
                    // the latest stored lock and setting values.
                    mShipperSettingModel = databaseOperation.getShipperSettingModel(mShipperID);
                    mShipperProfileModel = databaseOperation.getShipperProfileModel(mShipperID);

                    checkShipperLock();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_return_confirm, container, false);
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_return);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectAllCheckBox = view.findViewById(R.id.select_all_checkbox);
        // Copies the select-all state onto every item and redraws through the adapter, which
        // setData creates in onActivityCreated.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ReturnModel returnModel : mSelectedReturnList) {
                    returnModel.setChecked(mSelectAllCheckBox.isChecked());
                }
                mReturnConfirmAdapter.notifyDataSetChanged();
            }
        });
        mRemarkEditText = view.findViewById(R.id.remarks);
        mStaffNameEditText = view.findViewById(R.id.warehouse_staff_name_edittext);
        mIDOptionalEditText = view.findViewById(R.id.id_optional_edittext);

        mSignatureImageView = view.findViewById(R.id.signature_imageview);
        mSignatureImageView.setOnClickListener(this);

        mShipperPasswordHint = view.findViewById(R.id.shipper_password_hint);
        mShipperPasswordEditText = view.findViewById(R.id.shipper_password_edittext);
        mTryTimesTextView = view.findViewById(R.id.try_times);

        mConfirmButton = view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);

        mReturnConfirmListLayout = view.findViewById(R.id.return_confirm_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated has bound the views that both calls touch; the lock state is
        // applied before the list is filled.
        checkShipperLock();
        setData();
    }

    /**
     * Sets which of password hint, password field and confirm button are enabled; for example,
     * with a maximum of 3 and a stored count of 3, all three are disabled and the "3 of 3" text is
     * shown, while a count of 0 hides that text.
     */
    private void checkShipperLock() {
        if (mShipperProfileModel.getLocked() == 2) {
            if (mShipperSettingModel.getReturnPasswordEnable() == 1) {
                mShipperPasswordHint.setEnabled(true);
                mShipperPasswordEditText.setEnabled(true);
                mConfirmButton.setEnabled(true);
                DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                mShipperPasswordTryTimesModel = databaseOperation.getShipperPasswordTryTimesModel(mShipperID);
                // No record yet for this shipper: a new one is seeded with the current pickup and
                // return passwords and saved, leaving its try count at the model's default.
                if (mShipperPasswordTryTimesModel == null) {
                    mShipperPasswordTryTimesModel = new ShipperPasswordTryTimesModel();
                    mShipperPasswordTryTimesModel.setShipperID(mShipperID);
                    mShipperPasswordTryTimesModel.setPickupPassword(mShipperSettingModel.getPickUpPassword());
                    mShipperPasswordTryTimesModel.setReturnPassword(mShipperSettingModel.getReturnPassword());
                    databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                } else {
                    // The return password changed since the last attempts, so the counter starts over
                    if (!mShipperPasswordTryTimesModel.getReturnPassword().equals(mShipperSettingModel.getReturnPassword())) {
                        mShipperPasswordTryTimesModel.setReturnPassword(mShipperSettingModel.getReturnPassword());
                        mShipperPasswordTryTimesModel.setReturnPasswordTryTimes(0);
                        databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                    }
                }

                // A non-zero count is shown as "count of maximum", and reaching the maximum
                // disables entry; the return skips the hiding branch below.
                if (mShipperPasswordTryTimesModel.getReturnPasswordTryTimes() > 0) {
                    mTryTimesTextView.setVisibility(View.VISIBLE);
                    mTryTimesTextView.setText(String.format(getString(R.string.try_times), String.valueOf(mShipperPasswordTryTimesModel.getReturnPasswordTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));

                    if (mShipperPasswordTryTimesModel.getReturnPasswordTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                        mShipperPasswordHint.setEnabled(false);
                        mShipperPasswordEditText.setEnabled(false);
                        mConfirmButton.setEnabled(false);
                    }
                    return;
                } else {
                    mTryTimesTextView.setText("");
                    mTryTimesTextView.setVisibility(View.GONE);
                }
            } else {
                // Password not required: the field stays disabled but confirm remains usable.
                mShipperPasswordHint.setEnabled(false);
                mShipperPasswordEditText.setEnabled(false);
                mConfirmButton.setEnabled(true);
            }
        } else {
            // Any lock value other than 2 disables everything, including the confirm button.
            mShipperPasswordHint.setEnabled(false);
            mShipperPasswordEditText.setEnabled(false);
            mConfirmButton.setEnabled(false);
        }
    }

    /**
     * For each order, loads its rejected delivery list (flag true) and collect items from the
     * database, then builds the adapter with this fragment as the check listener.
     */
    private void setData() {
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        for (ReturnModel returnModel : mSelectedReturnList) {
            returnModel.setRejectedListModelList(databaseOperation.getDeliveryListModelList(returnModel.getOrderID(), true));
            returnModel.setCollectItemModelList(databaseOperation.getCollectItemList(returnModel.getOrderID()));
        }
        mReturnConfirmAdapter = new ReturnConfirmAdapter(mContext, mSelectedReturnList, this);
        mReturnConfirmListLayout.setAdapter(mReturnConfirmAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so lock-value broadcasts are handled
        // only while the fragment is visible, and only from inside the app.
        ActivityCompat.registerReceiver(mActivity, mReceiver, mIntentFilter, ActivityCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signature_imageview: {
                Intent intent = new Intent(mActivity, SignatureActivity.class);
                // Request code 105 is the one onActivityResult matches to read the signature
                // bytes.
                startActivityForResult(intent, 105);
                break;
            }

            case R.id.confirm_button: {
                // When the password is enabled, the MD5 of the typed text must equal the stored
                // return password before any order check happens.
                if (mShipperSettingModel.getReturnPasswordEnable() == 1) {
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    if (!MyUtil.generateMD5(mShipperPasswordEditText.getText().toString()).equals(mShipperSettingModel.getReturnPassword())) {
                        // Example: with a maximum of 3 and a stored count of 2, a wrong entry
                        // makes it 3, disables input, shows the lock toast and queues the account
                        // lock.
                        mShipperPasswordTryTimesModel.setReturnPasswordTryTimes(mShipperPasswordTryTimesModel.getReturnPasswordTryTimes() + 1);
                        mTryTimesTextView.setVisibility(View.VISIBLE);
                        mTryTimesTextView.setText(String.format(getString(R.string.try_times), String.valueOf(mShipperPasswordTryTimesModel.getReturnPasswordTryTimes()), String.valueOf(mShipperSettingModel.getMaximumAttempt())));

                        if (mShipperPasswordTryTimesModel.getReturnPasswordTryTimes() >= mShipperSettingModel.getMaximumAttempt()) {
                            mShipperPasswordHint.setEnabled(false);
                            mShipperPasswordEditText.setEnabled(false);
                            mConfirmButton.setEnabled(false);

                            MyUtil.showToast(R.string.toast_lock_shipper, mContext);
                            // The lock request touches the database, so it runs on its own thread
                            // while the UI updates stay on this one.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    lockShipperAccount();
                                }
                            };
                            thread.start();
                        }

                        // Saved on every wrong entry before returning, so the count survives
                        // leaving and reopening the screen.
                        databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                        return;
                    } else {
                        // A correct password resets the counter to 0 and hides the try text before
                        // the order checks continue.
                        mShipperPasswordTryTimesModel.setReturnPasswordTryTimes(0);
                        mTryTimesTextView.setText(null);
                        mTryTimesTextView.setVisibility(View.GONE);
                        databaseOperation.updateShipperPasswordTryTimesModel(mShipperPasswordTryTimesModel);
                    }
                }

                // Collects checked order IDs in list order; checks then run in order: at least one
                // item, a staff name, a signature.
                JSONArray submitOrderIDArray = new JSONArray();
                for (ReturnModel returnModel : mSelectedReturnList) {
                    if (returnModel.isChecked()) {
                        submitOrderIDArray.put(returnModel.getOrderID());
                    }
                }

                if (submitOrderIDArray.length() == 0) {
                    MyUtil.showToast(R.string.toast_select_return_item, mContext);
                    return;
                }

                mSubmitOrderIDArrayString = submitOrderIDArray.toString();

                String warehouseStaff = mStaffNameEditText.getText().toString();
                if (MyUtil.isEmpty(warehouseStaff)) {
                    MyUtil.showToast(R.string.no_staff_name, mContext);
                    return;
                }

                if (mSignatureBitmap == null) {
                    MyUtil.showToast(R.string.no_signature, mContext);
                    return;
                }

                // The dialog is shown here and dismissed from the worker after submitSHDPOrder
                // returns; that method catches its own exceptions, so the dismiss is reached on
                // failure too.
                showLoadingProgressDialog();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        submitSHDPOrder();
                        dismissLoadingProgressDialog();
                    }
                };
                thread.start();
                break;
            }
        }
    }

    @Override
    public void onToolBarRightButtonClick() {
        // Queues a lock-value check request for this shipper on a worker thread; errors are only
        // printed.
        showLoadingProgressDialog();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    UserModel userModel = databaseOperation.getUserModel();

                    String orderTimestamp = MyUtil.getCurrentTime();
                    // Unlike the submit token, this token also includes the shipper ID.
                    String token = MyUtil.generateMD5(Setting.CC_BASE, orderTimestamp, String.valueOf(mShipperID), Setting.CC_CheckShipperLockValue);
                    String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_CheckShipperLockValue, Setting.API_VERSION, AESHelper.encrypt(String.valueOf(userModel.getUserID())), Setting.DEVICE_KIND, MyUtil.getAndroidID(mContext), AESHelper.encrypt(String.valueOf(mShipperID)), orderTimestamp, token);

                    // Queued with request type 13 under the current user rather than sent from
                    // here.
                    databaseOperation.putRequestToQueue(jsonString, 13, userModel.getUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Called from a worker thread; reads the staff fields, remark and mSubmitOrderIDArrayString
     * prepared by onClick, and needs mSignatureBitmap non-null, which onClick checks first.
     */
    public void submitSHDPOrder() {
        try {
            String orderTimestamp = MyUtil.getCurrentTime();
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String warehouseStaffName = mStaffNameEditText.getText().toString();
            String warehouseStaffID = mIDOptionalEditText.getText().toString();

            // Staff name, optional ID and the signature converted to a string travel together as
            // one JSON object, encrypted as a whole.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("SN", warehouseStaffName);
            jsonObject.put("SID", warehouseStaffID);
            jsonObject.put("SIGN", PhotoUtil.convertBitmapToString(mSignatureBitmap));

            String token = MyUtil.generateMD5(Setting.CC_BASE, orderTimestamp, Setting.CC_SubmitSHDPOrder);
            // Most fields are AES-encrypted one by one; the timestamp goes both encrypted and
            // plain, and the plain one matches the token input.
            String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_SubmitSHDPOrder, Setting.API_VERSION, AESHelper.encrypt(String.valueOf(userModel.getUserID())), Setting.DEVICE_KIND, MyUtil.getAndroidID(mContext), AESHelper.encrypt(mSubmitOrderIDArrayString), AESHelper.encrypt(jsonObject.toString()), AESHelper.encrypt(HomeActivity.LATITUDE), AESHelper.encrypt(HomeActivity.LONGITUDE), AESHelper.encrypt(mRemarkEditText.getText().toString()), AESHelper.encrypt("2"), AESHelper.encrypt(orderTimestamp), orderTimestamp, token);

            // The submission is queued with request type 7; order statuses below are updated
            // locally right after queueing.
            databaseOperation.putRequestToQueue(jsonString, 7, userModel.getUserID());

            // Parses the stored ID string back so each submitted order can be marked; e.g.
            // ["A1","B2"] marks both with status -1.
            JSONArray jsonArray = new JSONArray(mSubmitOrderIDArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                String orderID = String.valueOf(jsonArray.get(i));
                databaseOperation.updateOrderStatus(orderID, -1);
            }

            // Dialogs must be built on the UI thread; its button dismisses the dialog and, when
            // the host is HomeActivity, returns to the home page.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EDeliveryUtils.showDefaultDialog(mActivity, getDialog(), getString(R.string.return_confirm_message), R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getDialog().dismiss();
                            if (mActivity instanceof HomeActivity) {
                                HomeActivity homeActivity = (HomeActivity) mActivity;
                                homeActivity.backToHomePage();
                            }
                        }
                    }, -1, null);
                }
            });
        } catch (Exception e) {
            // Any failure prints the trace and shows an error toast on the UI thread; status
            // updates made before the failure are kept.
            e.printStackTrace();
            mActivity.runOnUiThread(() -> MyUtil.showToast(R.string.error, mContext));
        }
    }

    /**
     * Runs on a worker thread once the wrong-try limit is reached; builds a lock request for this
     * shipper and queues it with request type 10.
     */
    public void lockShipperAccount() {
        try {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            UserModel userModel = databaseOperation.getUserModel();

            String orderTimestamp = MyUtil.getCurrentTime();
            String token = MyUtil.generateMD5(Setting.CC_BASE, orderTimestamp, Setting.CC_LockSAccount);
            // The shipper ID is encrypted, while the timestamp is passed twice and "2" is passed
            // in plain text.
            String jsonString = EDeliveryUtils.generateSubmitJSONString(Setting.KEY_LockSAccount, Setting.API_VERSION, AESHelper.encrypt(String.valueOf(userModel.getUserID())), Setting.DEVICE_KIND, MyUtil.getAndroidID(mContext), AESHelper.encrypt(String.valueOf(mShipperID)), orderTimestamp, "2", orderTimestamp, token);

            databaseOperation.putRequestToQueue(jsonString, 10, userModel.getUserID());
        } catch (Exception e) {
            // Errors are only printed; the caller has already saved the raised try count.
            e.printStackTrace();
        }
    }

    @Override
    public void onReturnItemCheck(int position, boolean isChecked) {
        // Recounts checked flags over the whole list so select-all is ticked exactly when every
        // item is; with 3 items and 2 checked it is unticked.
        int checkedCount = 0;
        for (ReturnModel returnModel : mSelectedReturnList) {
            if (returnModel.isChecked()) {
                checkedCount++;
            }
        }
        mSelectAllCheckBox.setChecked(checkedCount == mSelectedReturnList.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Language setting is reapplied for every result before the signature is handled.
        mActivity.changeLanguageBySetting(false);
        // Only a request-105 result with RESULT_OK, an intent and non-null bytes replaces the
        // signature; any other result keeps the previous one.
        if (requestCode == 105 && intent != null) {
            if (resultCode == Activity.RESULT_OK) {
                byte[] bytes = intent.getByteArrayExtra("SIGNATURE_BITMAP");
                if (bytes != null) {
                    mSignatureBitmap = MyUtil.bytesToBimap(bytes);
                    mSignatureImageView.setImageBitmap(mSignatureBitmap);
                }
            }
        }
    }
}
