/*
 * Runs the main screen after sign-in: a side drawer that switches between HomeFragment and
 * SettingFragment, a toolbar refresh button, device location tracking, and a five-second timer
 * that sends queued requests to the server one at a time. The timer thread, the main thread and
 * short worker threads share the volatile fields below. mAutoSubmitting is set while a request is
 * in flight and is cleared by the onVolleySuccess or onVolleyError callbacks. onStart starts the
 * timer and location work; onStop saves the offline and leave times and stops both. Sign-out,
 * whether forced by offline time, idle time, device clock or the server, always ends in logout,
 * which clears local tables and photos and opens LoginActivity.
 */
package com.dortafen.edelivery.activity;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.fragment.HomeFragment;
import com.dortafen.edelivery.fragment.SettingFragment;
import com.dortafen.edelivery.interfaces.OnToolBarRightButtonClickListener;
import com.dortafen.edelivery.model.AutoSubmitModel;
import com.dortafen.edelivery.model.SystemSettingModel;
import com.dortafen.edelivery.model.UserModel;
import com.dortafen.edelivery.network.VolleyModule;
import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.EDeliveryUtils;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.PermissionUtils;
import com.dortafen.edelivery.utils.PreferenceUtil;
import com.dortafen.edelivery.utils.Setting;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, VolleyModule.VolleyCallback{

    /**
     * The drawer and its menu panel; the panel's width is set in setToolbarAndDrawerLayout, and
     * the panel is also the drawer handle passed to openDrawer and closeDrawer.
     */
    private DrawerLayout mDrawerLayout;
    private LinearLayout mMenuLayout;
    private TextView mHomePageButton, mSettingButton, mLogoutButton;
    private ImageView mMenuLogoImageView;

    /**
     * Created lazily by getDialog and reused by every sign-out prompt, so only one such prompt can
     * show at a time.
     */
    private Dialog mDialog;

    /**
     * Both are read from the local database in initData; the timer depends on them for the
     * offline, idle and acknowledge periods and for the user ID of the queue.
     */
    private SystemSettingModel mSystemSettingModel;
    private UserModel mUserModel;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationListener mLocationListener;

    /**
     * Both are created again in startAutoSubmitTimer after stopAutoSubmitTimer nulls them, because
     * a cancelled Timer cannot take new tasks.
     */
    private Timer mAutoSubmitTimer; // Timer for update OrderInfo
    private TimerTask mAutoSubmitTimerTask;

    public static final String ACTION_UPDATE_ORDER_RECORD = "com.dortafen.e_delivery.UPDATE_ORDER_RECORD";
    public static final String ACTION_CHECK_SHIPPER_LOCK_VALUE = "com.dortafen.e_delivery.CHECK_SHIPPER_LOCK_VALUE";
    /**
     * Holds the same string as ACTION_CHECK_SHIPPER_LOCK_VALUE, so a receiver registered under
     * either name gets the broadcast sent after apiIDs 12 and 13.
     */
    public static final String ACTION_CHECK_ORDER_LOCK_VALUE =ACTION_CHECK_SHIPPER_LOCK_VALUE;

    /**
     * Request code for the location-settings resolution started in promptLocationAccess.
     */
    public static final int LOCATION_REQUEST_CODE = 1000;

    /**
     * Timer period in milliseconds; the first run comes at once, then every 5000 ms.
     */
    private int AUTO_SUBMIT_CHECKING_DELAY = 5000;
    // shared by the submit timer, the main thread and the helper threads
    private volatile boolean mAutoSubmitting = true;
    /**
     * ID of the queued row now being sent, so the callbacks can delete that exact row from the
     * queue.
     */
    private volatile int mSubmittingID;
    /**
     * Zero means the first timer tick always finds the acknowledge period elapsed and queues an
     * order update straight away.
     */
    private volatile long mAcknowledgeStartTime = 0;
    /**
     * Minus one means no offline period is being counted; otherwise it holds the millisecond time
     * of the first connection failure.
     */
    private volatile long mOfflineStartTime = -1;
    /**
     * Reset by onResume and onUserInteraction; the timer compares against it to detect idleness.
     */
    private volatile long mIdlePeriodStartTime = System.currentTimeMillis();

    /**
     * Last known coordinates as text, updated by the location callbacks; they stay "0" until a
     * first fix arrives.
     */
    public static String LATITUDE = "0";
    public static String LONGITUDE = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before setToolbarAndDrawerLayout, which resizes mMenuLayout, and
        // initLocation must run before onStart calls promptLocationAccess.
        setContentView(R.layout.activity_home);
        initView();
        setToolbarAndDrawerLayout();
        initLocation();

        initData();
        fragmentTransaction(new HomeFragment(), null, false);
    }

    private void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mMenuLayout = findViewById(R.id.menu_layout);
        mHomePageButton = findViewById(R.id.menu_home_page);
        mSettingButton = findViewById(R.id.menu_setting);
        mLogoutButton = findViewById(R.id.menu_logout);
        mMenuLogoImageView = findViewById(R.id.menu_logo);

        mHomePageButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
    }

    private void setToolbarAndDrawerLayout() {
        // With the menu navigation type the nav icon opens the drawer; with any other type it acts
        // as back.
        setToolbar(findViewById(R.id.toolbar), NavigationButtonType.TYPE_MENU);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuButton()) {
                    MyUtil.hideKeyboard(HomeActivity.this);
                    mDrawerLayout.openDrawer(mMenuLayout);
                } else {
                    onBackPressed();
                }
            }
        });
        getToolBarRightButton().setOnClickListener(this);

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mMenuLayout.getLayoutParams();
        // The drawer panel takes two thirds of the screen width; on a 1080-pixel-wide screen 1080
        // * 0.66 = 712.8, cast down to 712.
        layoutParams.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.66);
        mMenuLayout.setLayoutParams(layoutParams);
    }

    private void initLocation() {
        // Creates the fused location client only once, so later calls reuse the same client.
        if(mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
    }

    private void initData() {
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        mSystemSettingModel = databaseOperation.getSystemSettingModel();
        mUserModel = databaseOperation.getUserModel();
        // Opens the submit gate; the field starts as true, so nothing could be sent before the
        // user data was loaded here.
        mAutoSubmitting = false;

        // The logo request runs off the main thread because its parameters are built with
        // encryption and hashing.
        new Thread(){
            @Override
            public void run() {
                String[] parameterContents;
                String currentTime = MyUtil.getCurrentTime();

                try {
                    // Like every request here, it carries a timestamp and an MD5 over
                    // Setting.CC_BASE, that same timestamp and a per-API constant, so the check
                    // value always matches the time sent.
                    parameterContents = new String[]{
                            Setting.API_VERSION,
                            AESHelper.encrypt(String.valueOf(mUserModel.getUserID())),
                            AESHelper.encrypt(String.valueOf(mUserModel.getVerifyCode())),
                            Setting.DEVICE_KIND,
                            MyUtil.getAndroidID(HomeActivity.this),
                            AESHelper.encrypt(String.valueOf(mUserModel.getCourierID())),
                            AESHelper.encrypt("2"),
                            currentTime,
                            MyUtil.generateMD5(new String[]{Setting.CC_BASE, currentTime, Setting.CC_Obtainphoto})
                    };

                    // mMenuLogoImageView is passed as the view that receives the downloaded logo;
                    // any failure while building parameters is only logged.
                    VolleyModule.getImageFromServer(HomeActivity.this, mUserModel.getUserID(),
                            "2", mUserModel.getCourierLogoID(), -1,
                            parameterContents, Setting.KEY_Obtainphoto,
                            "https://delivery-api.example/cms/mapi/Obtainphoto",
                            mMenuLogoImageView);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.start();
    }

    //Auto submit timer, triggered every 5 seconds
    private void startAutoSubmitTimer() {
        // Reuses an existing timer and task, but onStop always nulls both first, so each onStart
        // in practice schedules a fresh pair.
        if (mAutoSubmitTimer == null) {
            mAutoSubmitTimer = new Timer();
        }

        if (mAutoSubmitTimerTask == null) {
            mAutoSubmitTimerTask = new AutoSubmitApiTimerTask();
        }
        mAutoSubmitTimer.schedule(mAutoSubmitTimerTask, 0, AUTO_SUBMIT_CHECKING_DELAY);
    }
    /**
     * Each tick runs on the Timer thread and does nothing while a submission is in flight.
     * Otherwise it checks, in order, the offline limit, the idle limit and the acknowledge period,
     * then sends the oldest queued request for this user.
     */
    private class AutoSubmitApiTimerTask extends TimerTask {

        @Override
        public void run() {
            if (!mAutoSubmitting) {
                if (mOfflineStartTime != -1) {
                    // Times are in milliseconds: with an offline time of 600000, the first failure
                    // at t and ticks every 5000 ms, the prompt shows on the first tick after t +
                    // 600000.
                    if (System.currentTimeMillis() - mOfflineStartTime > mSystemSettingModel.getOfflineTime()) {
                        // Setting the flag before posting the dialog keeps later ticks from
                        // posting it again; the gate stays closed until logout.
                        mAutoSubmitting = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EDeliveryUtils.showDefaultDialog(HomeActivity.this, getDialog(),
                                        getString(R.string.dialog_offline_signout_msg),
                                        R.string.confirm_button, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clears the offline clock before logout so that
                                                // onStop saves -1 and the next session does not
                                                // start already offline.
                                                mOfflineStartTime = -1;
                                                getDialog().dismiss();
                                                logout();
                                            }
                                        }, -1, null);
                            }
                        });
                    }
                } else if (mUserModel.getRequireIdlePeriodPassword() == 1 &&
                        (System.currentTimeMillis() - mIdlePeriodStartTime > mUserModel.getAllowIdlePeriod())) {
                    mAutoSubmitting = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EDeliveryUtils.showDefaultDialog(HomeActivity.this, getDialog(),
                                    getString(R.string.dialog_idle_signout_msg),
                                    R.string.confirm_button, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getDialog().dismiss();
                                            logout();
                                        }
                                    }, -1, null);
                        }
                    });
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Queues an order update once each acknowledge period; updateOrderInfo stamps
                    // mAcknowledgeStartTime, so the next one waits a full period.
                    if (currentTime - mAcknowledgeStartTime > mSystemSettingModel.getAcknowledgePeriod()) {
                        updateOrderInfo();
                    }
                }

                // The queue is read even on a tick that just raised a sign-out prompt, since this
                // part sits outside the inner checks.
                DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                AutoSubmitModel model = databaseOperation.getAutoSubmitModel(mUserModel.getUserID());
                if (model != null) {
                    // Closes the gate before sending; only the matching success or error callback
                    // reopens it, so at most one queued request is sent at a time.
                    mAutoSubmitting = true;
                    try {
                        JSONObject jsonObject = new JSONObject(model.getContent());
                        List<String> parameterKeys = new ArrayList<>();
                        List<String> parameterContents = new ArrayList<>();
                        mSubmittingID = model.getID();

                        // Turns the stored JSON object into parallel key and value arrays, one
                        // entry per key, then adds the encrypted verify code under "VC".
                        Iterator<String> keys = jsonObject.keys();
                        String key;
                        while(keys.hasNext()) {
                            key = keys.next();
                            parameterKeys.add(key);
                            parameterContents.add(jsonObject.getString(key));
                        }
                        parameterKeys.add("VC");
                        parameterContents.add(AESHelper.encrypt(mUserModel.getVerifyCode()));

                        // The endpoint comes from the stored apiID, and this activity gets the
                        // callback.
                        VolleyModule.postToServer(HomeActivity.this,
                                EDeliveryUtils.getSubmitURL(model.getApiID()),
                                parameterKeys.toArray(new String[0]),
                                parameterContents.toArray(new String[0]),
                                HomeActivity.this);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
    private void stopAutoSubmitTimer() {
        if (mAutoSubmitTimer != null) {
            // Both the timer and the task are cancelled and dropped so startAutoSubmitTimer builds
            // new ones.
            mAutoSubmitTimer.cancel();
            mAutoSubmitTimer = null;
        }
        if (mAutoSubmitTimerTask != null) {
            mAutoSubmitTimerTask.cancel();
            mAutoSubmitTimerTask = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A clock earlier than the time saved in onStop means the device time was set back, so the
        // session is ended; with no saved value the default -1 never triggers this.
        if(System.currentTimeMillis() < PreferenceUtil.getLong(this, "LEAVE_TIME", -1)) {
            EDeliveryUtils.showDefaultDialog(HomeActivity.this, getDialog(),
                    getString(R.string.dialog_invalid_device_time),
                    R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                            logout();
                        }
                    }, -1, null);
        } else {
            // The offline clock is restored from preferences so a period counted before the app
            // left the screen carries on; the timer starts only on this branch.
            checkLocationPermission();
            mOfflineStartTime = PreferenceUtil.getLong(this, "OFFLINE_TIME", -1);
            startAutoSubmitTimer();
        }
    }

    private void checkLocationPermission() {
        // With permission already held it goes straight to the settings check; otherwise it asks,
        // and onRequestPermissionsResult handles request code 100.
        if(PermissionUtils.checkPermission(this, PermissionUtils.PERMISSION_LOCATION)) {
            promptLocationAccess();
        } else {
            PermissionUtils.requestPermission(
                    this,
                    100,
                    PermissionUtils.PERMISSION_LOCATION);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        changeLanguageBySetting(true);
        // Coming back to the screen counts as activity, so the idle period starts over.
        mIdlePeriodStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        // Saves the offline clock and the leave time before stopping work, for the checks in
        // onStart.
        PreferenceUtil.setPref(this, "OFFLINE_TIME", mOfflineStartTime);
        PreferenceUtil.setPref(this, "LEAVE_TIME", System.currentTimeMillis());

        stopLocationUpdates();
        stopAutoSubmitTimer();

        super.onStop();
    }

    public void lockDrawerLayout() {
        // Locking closed stops both swipe and programmatic opening until unlockDrawerLayout runs.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawerLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.menu_home_page) {
            fragmentTransaction(new HomeFragment(), null, false);
        } else if(id == R.id.menu_setting) {
            fragmentTransaction(new SettingFragment(), null, false);
        }  else if(id == R.id.menu_logout) {
            logout();
        } else if(id == R.id.toolbar_right_button) {
            // Spins the refresh button once, 0 to 360 degrees in 500 ms.
            Animator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).setDuration(500);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimator.start();

            Fragment fragment = getDisplayingFragment();
            // A fragment that handles the button gets the click; otherwise an order update is
            // queued on a worker thread, and the progress dialog is closed by the apiID 4
            // callback.
            if(fragment instanceof OnToolBarRightButtonClickListener) {
                ((OnToolBarRightButtonClickListener)fragment).onToolBarRightButtonClick();
            } else {
                showLoadingProgressDialog();
                new Thread() {
                    @Override
                    public void run() {
                        updateOrderInfo();
                    }
                }.start();
            }
        }

        // Runs for every click, so any menu choice also closes the drawer.
        mDrawerLayout.closeDrawer(mMenuLayout);
    }

    private void logout() {
        showLoadingProgressDialog();

        // The work runs on a worker thread because it sends a request and clears many tables and
        // files.
        new Thread(){
            @Override
            public void run() {

                // Sends the token registration with an encrypted "-1" as its user value before the
                // local user row is deleted.
                regToken();

                DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
                databaseOperation.deleteTableData("csl_shipper_profile");
                databaseOperation.deleteTableData("csl_shipper_setting");
                databaseOperation.deleteTableData("csl_code_library");
                databaseOperation.deleteTableData("csl_order");
                databaseOperation.deleteTableData("csl_order_status");
                databaseOperation.deleteTableData("csl_order_collect_item");
                databaseOperation.deleteTableData("csl_order_delivery_item");
                databaseOperation.deleteTableData("csl_order_serial_number");
                databaseOperation.deleteTableData("csl_order_return_photo");
                databaseOperation.deleteTableData("csl_update_time");
                databaseOperation.deleteTableData("csl_user");

                // Deletes every file in the photo folder and logs each file's name with the result
                // of its delete.
                File photoFolder = new File(Setting.EXTERNAL_PHOTO_PATH);
                if(photoFolder.exists()) {
                    for(File file : photoFolder.listFiles()) {
                        Log.i("Delete", "Photo Name:" + file.getName() + " Deleted:" + file.delete());
                    }
                }

                dismissLoadingProgressDialog();

                // The login screen is started before this activity finishes, so the user lands on
                // it.
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                finish();
            }
        }.start();
    }

    /**
     * Does not call the server itself: it records the request in the local queue under apiID 4,
     * and the next timer tick sends it. It is called both from the timer thread and from a worker
     * thread.
     */
    public void updateOrderInfo() {
        // Stamped first, so even a failed queue attempt resets the acknowledge period.
        mAcknowledgeStartTime = System.currentTimeMillis();

        String[] parameterContents;
        String currentTime = MyUtil.getCurrentTime();

        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        try {
            parameterContents = new String[]{
                    Setting.API_VERSION,
                    AESHelper.encrypt(String.valueOf(mUserModel.getUserID())),
                    Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(this),
                    AESHelper.encrypt(databaseOperation.getOrderInfoUpdateTime()),
                    currentTime,
                    MyUtil.generateMD5(new String[]{Setting.CC_BASE, currentTime, Setting.CC_UpdateOrderInfo})
            };
            databaseOperation.putRequestToQueue(
                    EDeliveryUtils.generateSubmitJSONString(Setting.KEY_UpdateOrderInfo, parameterContents),
                    4, mUserModel.getUserID());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called from logout's worker thread; it passes no callback, so its result is not seen here.
     */
    public void regToken() {
        String[] parameterContents;
        String currentTime = MyUtil.getCurrentTime();

        try {
            parameterContents = new String[]{
                    Setting.API_VERSION,
                    AESHelper.encrypt("-1"),
                    PreferenceUtil.getString(this, "GCM_TOKEN", ""),
                    Setting.DEVICE_KIND,
                    MyUtil.getAndroidID(this),
                    currentTime,
                    MyUtil.generateMD5(new String[]{Setting.CC_BASE, currentTime, Setting.CC_RegToken})
            };
            VolleyModule.postToServer(this, "https://delivery-api.example/cms/mapi/RegToken",
                    Setting.KEY_RegToken, parameterContents, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public void backToHomePage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry up to and including the one with id 0, leaving the root
        // fragment.
        fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setNavigationButtonType(NavigationButtonType.TYPE_MENU);

        Fragment fragment = fragmentManager.findFragmentById(R.id.content_layout);
        // Only replaces the root when it is not already the home page, so no duplicate is added.
        if(fragment != null && !(fragment instanceof HomeFragment)) {
            fragmentTransaction(new HomeFragment(), null, false);
        }
    }

    public void backToSettingPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setNavigationButtonType(NavigationButtonType.TYPE_MENU);

        Fragment fragment = fragmentManager.findFragmentById(R.id.content_layout);
        // Same steps as backToHomePage, but the root shown afterwards is the settings page.
        if(fragment != null && !(fragment instanceof SettingFragment)) {
            fragmentTransaction(new SettingFragment(), null, false);
        }
    }

    @Override
    public void onBackPressed() {
        MyUtil.hideKeyboard(this);

        // Back first closes an open drawer and does nothing else.
        if(mDrawerLayout.isDrawerOpen(mMenuLayout)) {
            mDrawerLayout.closeDrawer(mMenuLayout);
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else if(fragmentManager.getBackStackEntryCount() == 1) {
            super.onBackPressed();
            setNavigationButtonType(NavigationButtonType.TYPE_MENU);
            unlockDrawerLayout();
        } else {
            // With an empty back stack, back asks before leaving; only the confirm button calls
            // the base back handling.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.alertDialog);
            alertDialogBuilder.setTitle(R.string.confirm_exit);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    HomeActivity.super.onBackPressed();
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public Dialog getDialog() {
        if(mDialog == null) {
            mDialog = new Dialog(this, R.style.generalDialog);
        }
        return mDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both results from the location-settings prompt re-run the check, whatever the request
        // code.
        switch (resultCode) {
            case Activity.RESULT_OK:
                promptLocationAccess();
                break;
            case Activity.RESULT_CANCELED:
                promptLocationAccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        switch (requestCode) {
            case 100: {
                // Request code 100 matches checkLocationPermission; denial shows a dialog whose
                // button opens this app's system settings page and closes the screen.
                if(PermissionUtils.isPermissionGranted(permission, grantResult, PermissionUtils.PERMISSION_LOCATION)) {
                    promptLocationAccess();
                } else {
                    PermissionUtils.showPermissionDeniedDialog(this, PermissionUtils.PERMISSION_LOCATION, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent appSetupIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(appSetupIntent);
                            finish();
                        }
                    }, null);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onVolleySuccess(int apiID, int resultCode) {
        // Any success proves the server is reachable, so the offline clock stops.
        mOfflineStartTime = -1;

        switch (apiID) {
            // apiID 4 is the order update queued by updateOrderInfo. All queued update requests
            // are deleted, then the order screens are told by a broadcast limited to this app's
            // package.
            case 4:
                dismissLoadingProgressDialog();

                new Thread(){
                    @Override
                    public void run() {
                        DatabaseOperation.getDatabaseOperation().deleteUpdateOrderInfoRequests();
                        Intent intent = new Intent(ACTION_UPDATE_ORDER_RECORD);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        // The gate opens only after the database work, so the next tick cannot
                        // resend a row that is still being deleted.
                        mAutoSubmitting = false;
                    }
                }.start();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
                new Thread(){
                    @Override
                    public void run() {
                        // Removes the row that was just sent, using the ID saved when the tick
                        // sent it.
                        DatabaseOperation.getDatabaseOperation().deleteFinishedTask(mSubmittingID);
                        mAutoSubmitting = false;
                    }
                }.start();
                break;
            case 12:
            case 13:
                dismissLoadingProgressDialog();
                new Thread(){
                    @Override
                    public void run() {
                        Log.i("devlog", "deleted ?" + DatabaseOperation.getDatabaseOperation().deleteFinishedTask(mSubmittingID));
                        // Sends the lock-check broadcast after the row is deleted, again limited
                        // to this package.
                        Intent intent = new Intent(ACTION_CHECK_ORDER_LOCK_VALUE);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        mAutoSubmitting = false;
                    }
                }.start();
                break;
        }
    }

    @Override
    public void onVolleyError(int apiID, int resultCode, String errorMessage) {
        // A rights error from any API ends the session. mAutoSubmitting is left as it is, so a
        // submission started by the timer keeps the gate closed until logout.
        if (resultCode == VolleyModule.RESULT_ACCOUNT_NO_RIGHT) {
            dismissLoadingProgressDialog();
            // Closes any dialog already showing before reusing the shared one.
            getDialog().dismiss();
            EDeliveryUtils.showDefaultDialog(HomeActivity.this, getDialog(),
                    getString(R.string.dialog_api_signout_msg),
                    R.string.confirm_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDialog().dismiss();
                            logout();
                        }
                    }, -1, null);
        } else {
            switch (apiID) {
                // For apiID 0 the request stays queued and the gate reopens, so the next tick
                // retries it while the offline clock runs.
                case 0:
                    dismissLoadingProgressDialog();
                    mAutoSubmitting = false;
                    // Start counting the offline period if not already counting
                    if (mOfflineStartTime == -1) {
                        mOfflineStartTime = System.currentTimeMillis();
                    }
                    break;
                case 4:
                    dismissLoadingProgressDialog();

                    // An error reply still means the server answered, so the offline clock stops
                    // and the update requests are dropped, not retried.
                    mOfflineStartTime = -1;
                    new Thread(){
                        @Override
                        public void run() {
                            Log.i("devlog", "deleted UpdateOrderInfo?" + DatabaseOperation.getDatabaseOperation().deleteUpdateOrderInfoRequests());
                            mAutoSubmitting = false;
                        }
                    }.start();
                    break;
                case 12:
                case 13:
                    // a lock check answered with an error ends the screen's wait, then is dropped like the others
                    dismissLoadingProgressDialog();
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                    // For these apiIDs the failed row is deleted, not retried, and the gate
                    // reopens.
                    mOfflineStartTime = -1;
                    new Thread(){
                        @Override
                        public void run() {
                            Log.i("devlog", "deleted ?" + DatabaseOperation.getDatabaseOperation().deleteFinishedTask(mSubmittingID));
                            mAutoSubmitting = false;
                        }
                    }.start();
                    break;
            }
        }
    }

    @SuppressLint({"RestrictedApi", "MissingPermissions"})
    private void promptLocationAccess() {
        // Takes the last known location at once, if any, then checks that device settings allow
        // high-accuracy updates every 3000 ms, with none closer than 1000 ms.
        if(mFusedLocationClient != null) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if(location != null) {
                                LATITUDE = String.valueOf(location.getLatitude());
                                LONGITUDE = String.valueOf(location.getLongitude());
                            }
                        }
                    });

            mLocationRequest = new LocationRequest.Builder(3000)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setMinUpdateIntervalMillis(1000).build();

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);

            LocationSettingsRequest locationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(locationSettingsResponse -> {
                        startLocationUpdates();
                    }).addOnFailureListener(e -> {
                        try {
                            if (e instanceof ResolvableApiException) {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(HomeActivity.this,
                                        LOCATION_REQUEST_CODE);
                            }
                        } catch (IntentSender.SendIntentException sendEx) {
                            sendEx.printStackTrace();
                        }
                    });
        }
    }

    @SuppressLint({"RestrictedApi", "MissingPermissions"})
    public void startLocationUpdates() {
        // Removes any earlier listener first, so repeated calls never leave two listeners
        // registered.
        stopLocationUpdates();

        mLocationListener = location -> {
            LATITUDE = String.valueOf(location.getLatitude());
            LONGITUDE = String.valueOf(location.getLongitude());
        };
        if(mFusedLocationClient != null && mLocationRequest != null) {
            mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest, mLocationListener, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if(mFusedLocationClient != null && mLocationListener != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationListener);
        }
        // Cleared so a second stop call, or a stop before any start, removes nothing.
        mLocationListener = null;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Any touch or key press resets the idle period the timer checks.
        mIdlePeriodStartTime = System.currentTimeMillis();
    }
}
