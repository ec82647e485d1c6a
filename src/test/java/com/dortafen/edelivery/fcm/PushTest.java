/*
 * Drives the push-message listener service and the token registration that follows sign-in.
 * deliver builds a data map from key and value pairs and hands it to a newly set-up service. The
 * first test reads the posted notifications and their saved content intents from the shadowed
 * NotificationManager. The second test waits until the local server has the Firebase token for
 * user 7 under device-1, and until the same token is in preferences.
 */
package com.dortafen.edelivery.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.SplashActivity;
import com.dortafen.edelivery.utils.PreferenceUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application, shared by both tests for system services and preferences.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate key, value; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each delivery sets up a new service instance and calls onMessageReceived on it directly.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    @Test
    public void aMessagePostsANotificationThatOpensTheApp() throws Exception {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("message", "No sid here");
        // A message without sid posts no notification.
        assertEquals(0, shadowOf(manager).size());

        deliver("message", "Order SH301 is ready", "sid", "2", "iid", "41");
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order SH301 is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // ENTER_TYPE carries the sid 2 and PUSH_IID the iid 41, both parsed as ints; -1 marks a
        // missing extra.
        assertEquals(2, opened.getIntExtra("ENTER_TYPE", -1));
        assertEquals(41, opened.getIntExtra("PUSH_IID", -1));

        // A second message before the first is tapped (a notification's id is its time): each opens with its own ids
        Thread.sleep(5);
        deliver("message", "Order SH302 is ready", "sid", "3", "iid", "42");
        assertEquals(2, shadowOf(manager).size());
        // The first notification's intent is read again after the second post and must still hold
        // 2 and 41, not the second message's 3 and 42.
        opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, opened.getIntExtra("ENTER_TYPE", -1));
        assertEquals(41, opened.getIntExtra("PUSH_IID", -1));
    }

    @Test
    public void afterSignInTheWorkerRegistersTheTokenForTheUser() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startProviders();
        CmsServer server = TestSupport.startServer();
        TestSupport.startSignedIn("courier1", "pass1234");
        // A splash start after sign-in runs the worker that sends the token.
        Robolectric.buildActivity(SplashActivity.class).setup();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // server.tokens maps user ID to device-to-token maps; the wait ends once user 7's device-1
        // entry equals the current token.
        TestSupport.waitFor(() -> server.tokens.containsKey(7) && token.equals(server.tokens.get(7).get("device-1")));
        assertEquals(token, PreferenceUtil.getString(mContext, "GCM_TOKEN", ""));
        server.stop();
    }
}
