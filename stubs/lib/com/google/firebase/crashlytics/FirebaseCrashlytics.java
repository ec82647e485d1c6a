/*
 * Stand-in for Firebase Crashlytics, which no registry here serves: crash reports are not sent anywhere.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
