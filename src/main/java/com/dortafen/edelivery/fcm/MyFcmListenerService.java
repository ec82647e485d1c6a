/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that reopen the
 * app at SplashActivity, and hands token refreshes to WorkerManager. onMessageReceived reads the
 * "message", "sid" and "iid" data fields and passes them to sendNotification, which stores sid and
 * iid in the launch Intent as ENTER_TYPE and PUSH_IID.
 */
package com.dortafen.edelivery.fcm;

import android.app.PendingIntent;
import android.content.Intent;

import com.dortafen.edelivery.activity.SplashActivity;
import com.dortafen.edelivery.tools.NotificationUtils;
import com.dortafen.edelivery.workers.WorkerManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only the job is started; the new token string itself is not passed along.
        WorkerManager.startRegisterJob(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // Both branches are empty, so topic and direct messages go through the same handling
        // below.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        try {
            String msgTxt = data.get("message");
            // If sid or iid is absent or not numeric, parseInt throws, the catch below prints the
            // stack trace, and no notification is shown.
            int sid = Integer.parseInt(data.get("sid"));
            int iid = Integer.parseInt(data.get("iid"));
            sendNotification(msgTxt, sid, iid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message received.
     */
    private void sendNotification(String message, int enterType, int pushRecordId) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("ENTER_TYPE", enterType);
        intent.putExtra("PUSH_IID", pushRecordId);
        // Using iid as the request code keeps PendingIntents for different records apart; for a
        // repeated iid, FLAG_UPDATE_CURRENT replaces the extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pushRecordId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The clock truncated to int serves as the notification ID, so notifications posted in
        // different milliseconds get different IDs and stack instead of replacing each other.
        new NotificationUtils(this).createNotification(message, pendingIntent, (int)System.currentTimeMillis());
    }
}
