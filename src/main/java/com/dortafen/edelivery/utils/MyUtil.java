/*
 * General Android helpers used across the app: dialing, network checks, copying and reading files,
 * temp photo files, unit and size conversion, MD5 checksums, hiding the keyboard, toasts and time
 * formatting. Every method is static and keeps no state between calls. getCurrentTime writes the
 * same pattern that EDeliveryUtils.needCallAPI parses back.
 */
package com.dortafen.edelivery.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class MyUtil {

    public static void attemptToCall(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Bitmap bytesToBimap(byte[] bytes) {
        // Null or empty input gives null without calling the decoder. Bytes that are not an image
        // also give null from BitmapFactory.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void copyFile(Uri uri, File file, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 8192 bytes is written as soon as it is read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // A failed copy is only logged, so the target file may be missing or partial and the
            // caller is not told.
            e.printStackTrace();
        }
    }

    public static File createTempPhoto() {
        File directory = new File(Setting.EXTERNAL_TEMP_PHOTO_PATH);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // A random UUID name keeps new photos from overwriting each other.
        File file = new File(directory, UUID.randomUUID().toString() + ".jpg");
        try {
            // Returns null when a file of that name already exists or creation fails, so callers
            // must check the result.
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
        // 2.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // MD5 of the parts joined, as lower-case hex
    public static String generateMD5(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // The parts are joined with no separator, so ("ab", "c") and ("a", "bc") give the same
            // digest, while changing the order changes it.
            builder.append(part);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x of a byte gives two digits, and a negative byte shows as its unsigned value
                // (-1 becomes "ff"). The 16-byte digest therefore always yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is a standard algorithm, so the checked exception is turned into an unchecked
            // one and callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat cannot be shared between
        // threads. ENGLISH keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name, which EDeliveryUtils.needUpdateApp reads as version 0.
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard for.
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    public static void hideKeyboardInDialog(Activity activity, Dialog dialog) {
        View view = dialog.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    private static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String readFile(File file) throws IOException {
        // Reads the whole file into memory at once as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String readFile(String path) throws IOException {
        return readFile(new File(path));
    }

    public static void showToast(int stringResId, Context context) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static long stringToLong(String date, String format) throws ParseException {
        // The pattern is parsed in English so that month and day names match whatever the device
        // locale is. Text that cannot be parsed throws ParseException.
        return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
    }
}
