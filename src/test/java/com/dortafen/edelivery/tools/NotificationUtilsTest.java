package com.dortafen.edelivery.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void postsTheMessageWithItsPendingIntent() {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent("OPEN"), PendingIntent.FLAG_IMMUTABLE);

        new NotificationUtils(context).createNotification("Order SH301 changed", pendingIntent, 5);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Order SH301 changed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertSame(pendingIntent, notification.contentIntent);
    }
}
