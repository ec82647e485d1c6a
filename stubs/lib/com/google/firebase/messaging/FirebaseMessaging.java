/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves: the device's token is made
 * here once per run of the app, as FCM would hand one out.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * Changes every run; FCM keeps it.
     */
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}
