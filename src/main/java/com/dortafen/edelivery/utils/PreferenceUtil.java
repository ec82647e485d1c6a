/*
 * Reads and writes typed values in one private SharedPreferences file that the whole app shares.
 * Each setter saves with apply, so the getters see the new value at once while the disk write
 * happens in the background. Each getter returns its default when the key is absent.
 */
package com.dortafen.edelivery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String PREF_NAME = "EDELIVERY_PREF";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean checkPref(Context context, String key) {
        // Returns true for a key of any stored type. Reading it with a getter of a different type
        // throws ClassCastException.
        return getPref(context).contains(key);
    }

    public static void setPref(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static void setPref(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    public static void setPref(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }
}
