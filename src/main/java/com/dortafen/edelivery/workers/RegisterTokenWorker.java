/*
 * Registers this device's messaging token with the server as background work. The worker's future
 * finishes only through the stored completer. Without a network connection it fails at once.
 * Otherwise it fetches the Firebase token, saves it in preferences and posts it with the user id,
 * device data and a checksum. The Volley callback then settles the work as success or failure.
 */
package com.dortafen.edelivery.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PreferenceUtil;
import com.dortafen.edelivery.utils.Setting;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegisterTokenWorker extends ListenableWorker implements VolleyModule.VolleyCallback {

    /**
     * Kept so that the Volley callbacks, which arrive after startWork has returned, can finish the
     * future; it stays null until startWork runs, hence the null checks below.
     */
    private CallbackToFutureAdapter.Completer<Result> completer;

    public RegisterTokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            this.completer = completer;
            if (MyUtil.checkNetwork(getApplicationContext())) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                    if (!TextUtils.isEmpty(token)) {
                        registerToken(token);
                    } else {
                        // An empty token or a failed token fetch ends the future exceptionally,
                        // not with Result.failure().
                        completer.setException(new IOException());
                    }
                }).addOnFailureListener(e -> {
                    completer.setException(new IOException());
                });
            } else {
                completer.set(Result.failure());
            }
            // The returned string only labels the future for debugging.
            return "RegisterTokenWorker";
        });
    }

    private void registerToken(String token) {
        // The token is stored before posting, so it is kept even if the request fails.
        PreferenceUtil.setPref(getApplicationContext(), "GCM_TOKEN", token);
        UserModel userModel = DatabaseOperation.getDatabaseOperation().getUserModel();
        // "-1" is sent as the user id when the database holds no user.
        String uid = "-1";
        if (userModel != null) {
            uid = Integer.toString(userModel.getUserID());
        }

        // One postTime value goes into both the payload and the checksum, so the two always agree.
        String postTime = MyUtil.getCurrentTime();
        String[] tmpValue = new String[] {
                Setting.API_VERSION,
                uid,
                token,
                Setting.DEVICE_KIND,
                MyUtil.getAndroidID(getApplicationContext()),
                postTime,
                // request checksum over the base key, the post time and the endpoint key
                MyUtil.generateMD5(new String[]{
                        Setting.CC_BASE,
                        postTime,
                        Setting.CC_RegToken
                })
        };
        VolleyModule.postToServer(getApplicationContext(), "https://delivery-api.example/cms/mapi/RegToken", Setting.KEY_RegToken, tmpValue, this);
    }

    @Override
    public void onVolleySuccess(int messageID, int result) {
        if(this.completer != null) {
            completer.set(Result.success());
        }
    }

    @Override
    public void onVolleyError(int messageID, int result, String error) {
        // Any Volley error ends the work as failure.
        if(this.completer != null) {
            completer.set(Result.failure());
        }
    }
}
