/*
 * Posts a high-importance notification titled with the app name that shows the given message and
 * opens pendingIntent when tapped.
 */
package com.dortafen.edelivery.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.dortafen.edelivery.R;

public class NotificationUtils {

    private static final String CHANNEL_ID = "eDelivery";

    private Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public void createNotification(String message, PendingIntent pendingIntent, int id) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is registered on every call. Creating a channel whose ID already exists does
        // not reset settings the user has changed for it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));

        // setAutoCancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(id, builder.build());
    }
}
