/*
 * Shared helpers for the app's server requests and screens: building API addresses and queued
 * request JSON, deciding when an API call or an app update is due, checking passwords, showing the
 * two-button dialog and switching the UI language. switchLanguage stores the language code under
 * LANGUAGE_KEY and getDistrictColumnName reads it back, so both use the codes "en", "zh_tc" and
 * "zh_sc". needCallAPI expects times in the pattern that MyUtil.getCurrentTime writes.
 */
package com.dortafen.edelivery.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortafen.edelivery.EDeliveryApplication;
import com.dortafen.edelivery.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EDeliveryUtils {

    /**
     * Every API address is built from this base. getServerURL replaces exactly this text, so a URL
     * that does not contain it passes through unchanged.
     */
    private static final String SERVER = "https://delivery-api.example";
    private static final String API_URL = SERVER + "/cms/mapi/";

    private static String getAPIURL(String api) {
        return API_URL + api;
    }

    // The address a request is sent to: the CMS server's, or the one the "edelivery.server" setting names
    public static String getServerURL(String url) {
        String server = System.getProperty("edelivery.server");
        // With the property unset, the URL is returned as given. When it is set, each occurrence
        // of SERVER is replaced, so SERVER + "/cms/mapi/LockOrder" keeps its path under the new
        // host.
        return server == null ? url : url.replace(SERVER, server);
    }

    /**
     * For example, order 123, type "sign" and id 7 give "123_sign_7". No extension is added.
     */
    public static String generatePhotoFileName(int orderID, String photoType, int uniqueID) {
        return orderID + "_" + photoType + "_" + uniqueID;
    }

    // The queued request: each key with the value at the same place
    public static String generateSubmitJSONString(String[] keys, String... values) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // keys sets the length. Extra values are ignored, and fewer values than keys throw
        // ArrayIndexOutOfBoundsException. A repeated key keeps the later value.
        for (int i = 0; i < keys.length; i++) {
            jsonObject.put(keys[i], values[i]);
        }
        return jsonObject.toString();
    }

    public static String getSubmitURL(int apiID) {
        // Maps a queued request's API id to its endpoint. Ids with no case here, such as 9, return
        // null, so callers must check before sending.
        switch (apiID) {
            case 4:
                return getAPIURL("UpdateOrderInfo.php");
            case 5:
                return getAPIURL("TransferOrder");
            case 6:
                return getAPIURL("ChangeOrderStatus");
            case 7:
                return getAPIURL("SubmitSHDPOrder");
            case 8:
                return getAPIURL("SubmitDCOrder");
            case 10:
                return getAPIURL("LockSAccount");
            case 11:
                return getAPIURL("LockOrder");
            case 12:
                return getAPIURL("CheckOrderLockValue");
            case 13:
                return getAPIURL("CheckShipperLockValue");
            default:
                return null;
        }
    }

    public static String getDistrictColumnName() {
        // Reads the code that switchLanguage stores. With nothing stored, or with any code other
        // than the two Chinese ones, the plain "name" column is used.
        switch (PreferenceUtil.getString(EDeliveryApplication.getAppContext(), "LANGUAGE_KEY", "en")) {
            case "zh_tc":
                return "name_tc";
            case "zh_sc":
                return "name_sc";
            default:
                return "name";
        }
    }

    // At least 8 characters, with letters and digits
    public static boolean isValidPassword(String password) {
        // matches must cover the whole string, hence the .* on each side. For example, "abc12345"
        // passes, "abcdefgh" fails for want of a digit, and "ab1" fails on length.
        return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    // Whether the last call, at the given device time, is more than the given minutes ago
    public static boolean needCallAPI(String lastTime, int minutes) {
        // An empty value or DEFAULT_TIME means no call has been recorded, so a call is due.
        if (MyUtil.isEmpty(lastTime) || lastTime.equals(Setting.DEFAULT_TIME)) {
            return true;
        }
        try {
            Date last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(lastTime);
            long passed = System.currentTimeMillis() - last.getTime();
            // A negative gap means the device clock is now earlier than the recorded time, and
            // this also forces a call. For minutes 5 the limit is 300000 ms; the 1000L makes the
            // last multiplication long.
            return passed < 0 || passed > minutes * 60 * 1000L;
        } catch (Exception e) {
            // A time that fails to parse counts as due, so a bad stored value never blocks calls.
            return true;
        }
    }

    // Whether the server's version is newer than the app's, comparing the dotted numbers in turn
    public static boolean needUpdateApp(String appVersion, String serverVersion) {
        String[] app = appVersion.split("\\.");
        String[] server = serverVersion.split("\\.");
        for (int i = 0; i < Math.max(app.length, server.length); i++) {
            // A side with fewer parts counts the missing ones as 0, so "1.2" and "1.2.0" are
            // equal. Numbers are compared rather than text, which makes "1.10" newer than "1.9".
            int a = i < app.length ? parseVersionPart(app[i]) : 0;
            int s = i < server.length ? parseVersionPart(server[i]) : 0;
            if (a != s) {
                // The first differing part decides. App "2.0" against server "1.9" returns false
                // at the first part.
                return s > a;
            }
        }
        return false;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // Non-numeric or empty parts count as 0. An empty version name gives one empty part
            // and so 0.
            return 0;
        }
    }

    public static void showDefaultDialog(Activity activity, Dialog dialog, String message, int leftButtonText,
                                         View.OnClickListener leftListener, int rightButtonText, View.OnClickListener rightListener) {
        // Nothing is shown for a screen that is closing.
        if (activity.isFinishing()) {
            return;
        }
        dialog.setContentView(R.layout.dialog_default);
        // Back and outside taps do not close the dialog, and nothing here dismisses it, so the
        // listeners must.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        Button leftButton = dialog.findViewById(R.id.dialog_button_left);
        Button rightButton = dialog.findViewById(R.id.dialog_button_right);
        setDialogButton(leftButton, leftButtonText, leftListener);
        setDialogButton(rightButton, rightButtonText, rightListener);
        dialog.show();
    }

    private static void setDialogButton(Button button, int text, View.OnClickListener listener) {
        // -1 marks a button that is not wanted. Any other value is used as a string resource id.
        if (text == -1) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }

    // Sets the app's language ("en", "zh_tc" or "zh_sc"), stores it, and redraws the screen when asked
    public static void switchLanguage(Context context, String language, boolean needToRefreshUI) {
        Locale locale;
        switch (language) {
            case "zh_tc":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "zh_sc":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        // The code is stored before it is applied, so getDistrictColumnName and later launches see
        // it even when no refresh is asked for.
        PreferenceUtil.setPref(context, "LANGUAGE_KEY", language);
        Locale.setDefault(locale);
        // Both the given context's resources and the application's are updated, because each keeps
        // its own Configuration. Updating only one would leave the other's strings in the old
        // language.
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
        // Only an Activity can be recreated to redraw with the new strings. Other contexts only
        // get the updated resources.
        if (needToRefreshUI && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
