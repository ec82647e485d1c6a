/*
 * Signs a courier in through two chained server calls before the home screen opens. Tapping sign
 * in checks both fields, shows a progress dialog and posts the credentials as message 2. A
 * RESULT_OK reply to that message starts the order update as message 4, and its success callback
 * closes the dialog and opens HomeActivity. Every failure, whether an exception while building a
 * request or a server error, ends in onVolleyError, which closes the dialog and picks a toast.
 */
package com.dortafen.edelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;

import org.apache.commons.lang3.ArrayUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, VolleyModule.VolleyCallback {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsernameEditText = findViewById(R.id.username_edittext);
        mPasswordEditText = findViewById(R.id.password_edittext);
        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.version_textview)).setText(String.format(getString(R.string.version), MyUtil.getVersionName(this)));
        ((TextView) findViewById(R.id.device_id_textview)).setText(MyUtil.getAndroidID(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            MyUtil.hideKeyboard(this);
            // Only the username is trimmed; the password is sent exactly as typed, spaces
            // included.
            String username = mUsernameEditText.getText().toString().trim();
            String password = mPasswordEditText.getText().toString();
            if (MyUtil.isEmpty(username)) {
                MyUtil.showToast(R.string.no_username, this);
            } else if (MyUtil.isEmpty(password)) {
                MyUtil.showToast(R.string.no_password, this);
            } else {
                showLoadingProgressDialog();
                verLog(username, password);
            }
        }
    }

    private void verLog(String username, String password) {
        // One timestamp is captured and used both as a field and inside the MD5 check value, so
        // the two agree.
        String currentTime = MyUtil.getCurrentTime();
        try {
            // The password is MD5-hashed and the hash is then encrypted; the username is encrypted
            // directly.
            String[] values = new String[]{
                    Setting.API_VERSION,
                    AESHelper.encrypt(username),
                    AESHelper.encrypt(MyUtil.generateMD5(password)),
                    Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(this),
                    currentTime,
                    MyUtil.generateMD5(Setting.CC_BASE, currentTime, Setting.CC_VerLog)
            };
            VolleyModule.postToServer(this, "https://delivery-api.example/cms/mapi/VerLog", Setting.KEY_VerLog, values, this);
        } catch (Exception e) {
            e.printStackTrace();
            onVolleyError(2, VolleyModule.RESULT_ERROR, null);
        }
    }

    // The signed-in user's orders, fetched before the home screen opens
    private void updateOrderInfo() {
        // The user ID, the verify code and the stored order update time all come from the local
        // database.
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        UserModel userModel = databaseOperation.getUserModel();
        String currentTime = MyUtil.getCurrentTime();
        try {
            String[] values = new String[]{
                    Setting.API_VERSION,
                    AESHelper.encrypt(String.valueOf(userModel.getUserID())),
                    Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(this),
                    AESHelper.encrypt(databaseOperation.getOrderInfoUpdateTime()),
                    currentTime,
                    MyUtil.generateMD5(Setting.CC_BASE, currentTime, Setting.CC_UpdateOrderInfo),
                    AESHelper.encrypt(userModel.getVerifyCode())
            };
            // ArrayUtils.add returns a new key array with "VC" appended at the end, the same
            // position as the encrypted verify code in values.
            VolleyModule.postToServer(this, "https://delivery-api.example/cms/mapi/UpdateOrderInfo.php",
                    ArrayUtils.add(Setting.KEY_UpdateOrderInfo, "VC"), values, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Handled the same way as a failure in verLog, but under message 4.
            onVolleyError(4, VolleyModule.RESULT_ERROR, null);
        }
    }

    @Override
    public void onVolleySuccess(int messageID, int result) {
        // Message 2 is the sign-in reply. Only RESULT_OK moves on to the order update; any other
        // code goes to onVolleyError unchanged.
        if (messageID == 2) {
            if (result == VolleyModule.RESULT_OK) {
                updateOrderInfo();
            } else {
                onVolleyError(messageID, result, null);
            }
        } else if (messageID == 4) {
            // Finishing after starting HomeActivity means Back from the home screen does not
            // return to this login form.
            dismissLoadingProgressDialog();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public void onVolleyError(int messageID, int result, String message) {
        dismissLoadingProgressDialog();
        // A non-empty server message takes priority over the result code. Otherwise account locked
        // and unauthorised device each get their own text, and every other code shows the generic
        // login failure.
        if (!MyUtil.isEmpty(message)) {
            MyUtil.showToast(message, this);
        } else if (result == VolleyModule.RESULT_ACCOUNT_LOCKED) {
            MyUtil.showToast(R.string.account_locked, this);
        } else if (result == VolleyModule.RESULT_DEVICE_IS_NOT_AUTHORIZED) {
            MyUtil.showToast(R.string.unauthorized_device, this);
        } else {
            MyUtil.showToast(R.string.login_fail, this);
        }
    }
}
