/*
 * Runs the launch sequence: it sets the UI language, asks for notification permission, checks
 * Google Play services, may refresh basic info from the server, and then, after a minimum splash
 * time, opens the login or home screen. onCreate reaches startEDelivery either directly or from
 * the permission callback. startEDelivery then either calls updateBasicInfo, whose Volley
 * callbacks choose the next step, or goes straight to startApp. mStartTime is set just before the
 * request and read by the callbacks, so startApp can take the request's duration off the splash
 * delay. FIRST_TIME_ENTER is set to false only in onVolleySuccess, so a first launch cannot pass
 * this screen without a server reply.
 */
package com.dortafen.edelivery.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.PreferenceUtil;
import com.dortafen.edelivery.utils.Setting;
import com.dortafen.edelivery.workers.WorkerManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity implements VolleyModule.VolleyCallback {

    /**
     * Request code handed to the Play services resolution dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Minimum time the splash stays up, in milliseconds; startApp sleeps only for whatever part of
     * it is still left.
     */
    private static final int START_APP_TIME = 2000;

    /**
     * Wall-clock time at which the basic-info request was sent; each callback passes "now minus
     * this" to startApp, so a 500 ms request leaves a 1500 ms sleep.
     */
    private long mStartTime;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        setLanguage();

        // Both branches end in startEDelivery; the second branch only inserts the permission
        // prompt first.
        if(PermissionUtils.checkNotificationPermission(this)){
            startEDelivery();
        }else{
            requestPermissionNotification();
        }
    }

    private void requestPermissionNotification() {
        // The callback ignores isGranted, so a denied permission still lets the launch continue.
        registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    startEDelivery();
                }
        ).launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void setLanguage(){
        // A saved language choice wins over the device locale; any saved value other than the two
        // Chinese codes falls back to English.
        if(PreferenceUtil.checkPref(this, "LANGUAGE_KEY")){
            switch (PreferenceUtil.getString(this,"LANGUAGE_KEY","en")){
                case "zh_tc":
                    EDeliveryUtils.switchLanguage(this, "zh_tc",false);
                    break;

                case "zh_sc":
                    EDeliveryUtils.switchLanguage(this, "zh_sc",false);
                    break;

                case "en":
                default:
                    EDeliveryUtils.switchLanguage(this, "en",false);
                    break;
            }
        }else{
            // Lowercasing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules; a device locale of zh_HK becomes "zh_hk" and picks zh_tc, while en_US
            // picks English.
            String language = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);
            if (language.startsWith("zh_hk") || language.startsWith("zh_tw") || language.startsWith("zh_mo") || language.startsWith("zh_sg") || language.startsWith("zh_hant")) {
                EDeliveryUtils.switchLanguage(this,"zh_tc",false);
            }else if (language.startsWith("zh_cn") || language.startsWith("zh_hans")) {
                EDeliveryUtils.switchLanguage(this,"zh_sc",false);
            }else{
                EDeliveryUtils.switchLanguage(this,"en",false);
            }
        }
    }

    private void startEDelivery(){
        // When Play services are missing, checkPlayServices has already shown a dialog or finished
        // the activity, and nothing here continues the launch.
        if (checkPlayServices()) {
            DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
            // A returning user gets a refresh only when online and when needCallAPI judges the
            // stored device update time against 20; otherwise startApp(0) waits the full splash
            // time.
            if(!PreferenceUtil.getBoolean(this, "FIRST_TIME_ENTER",true)){
                //Not First time to enter
                if(MyUtil.checkNetwork(this) && EDeliveryUtils.needCallAPI(databaseOperation.getBasicInfoUpdateDeviceTime(), 20)){
                    updateBasicInfo(databaseOperation);
                }else{
                    //No Network or no need updateBasicInfo
                    startApp(0);
                }
            }else{
                //First time to enter
                if(MyUtil.checkNetwork(this)){
                    updateBasicInfo(databaseOperation);
                }else{
                    // On a first launch with no network, a dialog that cannot be cancelled reruns
                    // startEDelivery on confirm, so the user retries until a connection exists.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.alertDialog);
                    builder.setTitle(R.string.no_network);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm_button, (dialog, which) -> startEDelivery());
                    builder.show();
                }
            }
        }
    }

    /**
     * passTime is the time already spent, and the wait is START_APP_TIME minus it, skipped when
     * that is zero or less. The register job is started before the wait.
     */
    private void startApp(long passTime){
        WorkerManager.startRegisterJob(this);
        // The sleep runs on a separate thread so the splash layout keeps drawing while it waits.
        new Thread() {
            public void run() {
                super.run();
                try {
                    if (START_APP_TIME - passTime > 0)
                        Thread.sleep(START_APP_TIME - passTime);
                    DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                    Intent intent;
                    // Login is chosen when the user is not logged in or when order info still
                    // holds Setting.DEFAULT_TIME; only a logged-in user with synced orders goes to
                    // home. finish() removes the splash from the back stack.
                    if (!databaseOperation.isLogin() || databaseOperation.getOrderInfoUpdateTime().equals(Setting.DEFAULT_TIME)) {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, HomeActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void updateBasicInfo(DatabaseOperation databaseOperation) {
        String updateDate = MyUtil.getCurrentTime();
        // Recorded before the request is sent so the callbacks measure the request's full
        // duration.
        mStartTime = System.currentTimeMillis();
        // Values in the order they are passed with Setting.KEY_UpdateBasicInfo: API version, last
        // basic-info update time, current time, an MD5 over the base key, that same time and the
        // operation name, device kind, and app version.
        String[] valueArray = new String[]{Setting.API_VERSION,
                databaseOperation.getBasicInfoUpdateTime(),
                updateDate,
                MyUtil.generateMD5(new String[]{Setting.CC_BASE, updateDate, Setting.CC_UpdateBasicInfo}),
                Setting.DEVICE_KIND,
                MyUtil.getVersionName(this)};
        // The reply comes back through this activity's onVolleySuccess or onVolleyError.
        VolleyModule.postToServer(SplashActivity.this, "https://delivery-api.example/cms/mapi/UpdateBasicInfo",
                Setting.KEY_UpdateBasicInfo, valueArray, this);
    }

    /**
     * Returns true only for SUCCESS. A resolvable error shows Google's dialog and leaves the
     * splash open; any other error finishes the activity. Both failures return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }

            return false;
        }
        return true;
    }

    @Override
    public void onVolleySuccess(int messageID, int result) {
        // The app goes on at once when CHECK_VERSION_RESULT is 0 (also the default), or when
        // needUpdateApp finds no update from the installed version to the stored VERSION, which
        // defaults to the installed version.
        if(PreferenceUtil.getInt(this, "CHECK_VERSION_RESULT", 0) == 0 ||
                !EDeliveryUtils.needUpdateApp(MyUtil.getVersionName(this), PreferenceUtil.getString(this, "VERSION", MyUtil.getVersionName(this)))){
            PreferenceUtil.setPref(this,"FIRST_TIME_ENTER",false);
            startApp(System.currentTimeMillis() - mStartTime);
            return;
        }

        // UPDATE_TYPE "2" (also the default) is optional: a version the user already ignored is
        // skipped, and any other version gets a confirm/cancel prompt. "1" offers confirm only, so
        // the app cannot be entered. Any other value shows nothing and starts nothing.
        if(PreferenceUtil.getString(this,"UPDATE_TYPE", "2").equals("2")){
            if(PreferenceUtil.getString(this,"IGNORE_VERSION", "").equals(PreferenceUtil.getString(this, "VERSION", MyUtil.getVersionName(this)))){
                PreferenceUtil.setPref(this,"FIRST_TIME_ENTER",false);
                startApp(System.currentTimeMillis() - mStartTime);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.update_title);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.confirm_button, updateConfirmClick);
                builder.setNegativeButton(R.string.cancel_button, updateCancelClick);
                builder.show();
            }
        }else if(PreferenceUtil.getString(this,"UPDATE_TYPE", "2").equals("1")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.update_title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirm_button, updateConfirmClick);
            builder.show();
        }
    }

    /**
     * Opens DOWNLOAD_LINK in a viewer and dismisses the dialog without calling startApp, so the
     * launch goes no further from here.
     */
    private DialogInterface.OnClickListener updateConfirmClick = (dialogInterface, i) -> {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceUtil.getString(this,"DOWNLOAD_LINK", "")));
        startActivity(intent);
        dialogInterface.dismiss();
    };

    /**
     * Saves the offered version as IGNORE_VERSION so later optional prompts for that same version
     * are skipped, then continues the launch; FIRST_TIME_ENTER is left unchanged.
     */
    private DialogInterface.OnClickListener updateCancelClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            PreferenceUtil.setPref(SplashActivity.this,"IGNORE_VERSION", PreferenceUtil.getString(SplashActivity.this, "VERSION", MyUtil.getVersionName(SplashActivity.this)));
            startApp(System.currentTimeMillis() - mStartTime);
        }
    };

    @Override
    public void onVolleyError(int messageID, int result, String errorMsg) {
        if (!MyUtil.isEmpty(errorMsg)) {
            MyUtil.showToast(errorMsg, SplashActivity.this);
        }

        // A returning user goes on with stored data. A first launch instead gets a dialog that
        // cannot be cancelled and reruns the whole sequence from startEDelivery.
        if(!PreferenceUtil.getBoolean(this,"FIRST_TIME_ENTER", true)){
            startApp(System.currentTimeMillis() - mStartTime);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.alertDialog);
            builder.setTitle(R.string.connection_error);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirm_button, (dialog, which) -> startEDelivery());
            builder.show();
        }
    }

}
