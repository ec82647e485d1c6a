/*
 * Screen where the signed-in user changes their password. onClick validates the three fields in
 * order and stops at the first problem with a toast; if all pass, it shows the loading dialog and
 * runs modifyPassword on a new thread. modifyPassword hashes and encrypts the passwords, builds a
 * nine-value signed POST and hands it to VolleyModule with this fragment as the callback, and
 * onVolleySuccess or onVolleyError then dismisses the dialog and reports the outcome.
 */
package com.dortafen.edelivery.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, VolleyModule.VolleyCallback {

    private TextView mUsernameTextView;
    private EditText mCurrentPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private Button mConfirmButton;

    private PasswordTransformationMethod mPasswordTransformationMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);

        return fragmentView;
    }

    @Override
    public void setToolBar() {
        setToolBarTitle(R.string.title_change_password);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUsernameTextView = view.findViewById(R.id.username_textview);
        mCurrentPassword = view.findViewById(R.id.current_password_edittext);
        mNewPassword = view.findViewById(R.id.new_password_edittext);
        mConfirmPassword = view.findViewById(R.id.confirm_password_edittext);

        mPasswordTransformationMethod = new PasswordTransformationMethod();
        mCurrentPassword.setTransformationMethod(mPasswordTransformationMethod);
        mNewPassword.setTransformationMethod(mPasswordTransformationMethod);
        mConfirmPassword.setTransformationMethod(mPasswordTransformationMethod);


        mConfirmButton = view.findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserModel model = DatabaseOperation.getDatabaseOperation().getUserModel();
        // Runs after onViewCreated, so mUsernameTextView is already bound; the name is shown last
        // name first, e.g. last "L" and first "F" give "L F".
        mUsernameTextView.setText(model.getLastName() + " " + model.getFirstName());
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.confirm_button) {
            String currentPassword = mCurrentPassword.getText().toString();
            String newPassword = mNewPassword.getText().toString();
            String confirmPassword = mConfirmPassword.getText().toString();

            // Checks run in a fixed order and each failure returns after one toast, so only the
            // first problem is reported; e.g. an empty current password together with a mismatched
            // confirmation shows just no_current_password.
            if (MyUtil.isEmpty(currentPassword)) {
                MyUtil.showToast(R.string.no_current_password, mActivity);
                return;
            }

            if (MyUtil.isEmpty(newPassword)) {
                MyUtil.showToast(R.string.no_new_password, mActivity);
                return;
            } else if (!EDeliveryUtils.isValidPassword(newPassword)) {
                MyUtil.showToast(R.string.invalid_password, mActivity);
                return;
            }

            if (MyUtil.isEmpty(confirmPassword)) {
                MyUtil.showToast(R.string.no_confirm_password, mActivity);
                return;
            } else if (!newPassword.equals(confirmPassword)) {
                MyUtil.showToast(R.string.password_not_match, mActivity);
                return;
            }

            // The dialog is shown on the UI thread before the network work starts, and is
            // dismissed only in the two Volley callbacks.
            showLoadingProgressDialog();
            Thread t = new Thread() {
                @Override
                public void run() {
                    modifyPassword();
                }
            };
            t.start();
        }

    }

    private void modifyPassword() {

        // Slots 0 to 8 are filled by position and passed with Setting.KEY_ModifyPwd to
        // postToServer, so reordering them changes what each posted value means.
        String [] postValues = new String[9];//the final value for post request

        //construction of signature value;
        String [] signatureTemp = new String[3];

        // The same timestamp goes into both the signature and postValues[7], so the two carry one
        // consistent time value.
        String currentTime = MyUtil.getCurrentTime();//get the current time

        UserModel userModel = DatabaseOperation.getDatabaseOperation().getUserModel();

        try {
            String userID = AESHelper.encrypt(String.valueOf(userModel.getUserID()));
            String verifyCode = AESHelper.encrypt(userModel.getVerifyCode());
            String deviceKind = Setting.DEVICE_KIND;
            String deviceID = MyUtil.getAndroidID(mContext);


            String currentPassword = mCurrentPassword.getText().toString();
            // Each password is MD5-hashed first and the hash is then AES-encrypted, so the raw
            // text never enters postValues.
            currentPassword = MyUtil.generateMD5(currentPassword);
            String aesCurrentPassword = AESHelper.encrypt(currentPassword);

            String newPassword = mNewPassword.getText().toString();
            newPassword = MyUtil.generateMD5(newPassword);
            String aesNewPassword = AESHelper.encrypt(newPassword);

            String apiVersion = Setting.API_VERSION;

            //start construction of signature value
            signatureTemp[0] = Setting.CC_BASE;
            signatureTemp[1] = currentTime;
            signatureTemp[2] = Setting.CC_ModifyPwd;
            //finish construction of signature value


            postValues[0] = userID;
            postValues[1] = verifyCode;
            postValues[2] = deviceKind;
            postValues[3] = deviceID;
            postValues[4] = aesCurrentPassword;
            postValues[5] = aesNewPassword;
            postValues[6] = apiVersion;
            postValues[7] = currentTime;
            // The signature is the MD5 of the base constant, the timestamp and the ModifyPwd
            // constant, in that order; neither user data nor passwords enter it.
            postValues[8] = MyUtil.generateMD5(signatureTemp);

            VolleyModule.postToServer(mContext, "https://delivery-api.example/cms/mapi/ModifyPwd.php", Setting.KEY_ModifyPwd, postValues, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onVolleySuccess(int messageID, int result) {
        dismissLoadingProgressDialog();
        // Only message ID 3 leads to the success toast and navigation; other IDs just close the
        // dialog, and the result argument is not read.
        if (messageID == 3) {
            MyUtil.showToast(R.string.success, mActivity);
            // Navigation back to settings happens only when the host is a HomeActivity, and only
            // then is the right toolbar button shown again.
            if (mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).backToSettingPage();
                showToolBarRightButton();
            }
        }
    }

    @Override
    public void onVolleyError(int messageID, int result, String errorMessage) {
        dismissLoadingProgressDialog();
        // Every error shows the same generic failure toast, whatever errorMessage holds.
        MyUtil.showToast(R.string.modify_password_failed, mActivity);
    }
}
