/*
 * Sets up process-wide state when the Android application starts: it enables Crashlytics
 * collection, loads the sqlcipher native library, and keeps the application context in a static
 * field that getAppContext returns.
 */
package com.dortafen.edelivery;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EDeliveryApplication extends Application {
    private static Context mAppContext;
    private static Typeface mTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found, and
        // setAppContext below is then never reached.
        System.loadLibrary("sqlcipher");
        setAppContext(getApplicationContext());
    }

    public void setAppContext(Context appContext) {
        mAppContext=appContext;
    }

    /**
     * Returns null until onCreate or setAppContext has stored a context.
     */
    public static Context getAppContext() {
        return mAppContext;
    }


    public static Typeface getTypeFace() {
        return mTypeface;
    }
}
