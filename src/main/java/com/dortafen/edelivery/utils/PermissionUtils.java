/*
 * Runtime permission helpers. checkPermission tests what is already granted, and the
 * requestPermission overloads ask the system from a Fragment or an Activity. isPermissionGranted
 * reads the arrays handed back to the result callback. showPermissionDeniedDialog offers a route
 * to settings once a request has been refused.
 */
package com.dortafen.edelivery.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dortafen.edelivery.R;

public class PermissionUtils {

    public static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static boolean checkNotificationPermission(Context context) {
        // Below API 33 there is no runtime notification permission, so it counts as granted.
        return Build.VERSION.SDK_INT < 33 || checkPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Stops at the first permission that is not granted. An empty list gives true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Fragment fragment, int requestCode, String[] permissions) {
        // Going through the Fragment sends the result to the fragment's own callback rather than
        // the activity's.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // Whether every one of the wanted permissions is among the granted results
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String... wanted) {
        for (String permission : wanted) {
            boolean granted = false;
            // Only indexes present in both arrays are read, so a short or empty grantResults, as
            // after a cancelled request, leaves the permission ungranted. If a name appears twice,
            // the later entry decides.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].equals(permission)) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    public static void showPermissionDeniedDialog(Context context, String[] permissions, DialogInterface.OnClickListener settingListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.permissionDialog);
        builder.setMessage(R.string.permission_denied);
        // The dialog stays until a button is pressed. The cancel button appears only when a
        // listener is given; otherwise the settings button is the only one.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.title_setting, settingListener);
        if (cancelListener != null) {
            builder.setNegativeButton(R.string.cancel_button, cancelListener);
        }
        builder.show();
    }
}
