/*
 * Tests how the signed-in home screen reacts when it can no longer trust its session: the server
 * going away, or the device clock running behind a stored leave time. Each test starts from reset
 * singletons, running providers and a fresh local server. It then drives the home activity and
 * waits for a sign-out dialog whose message names the cause. The shared confirmSignOut step
 * presses the dialog's left button. It then expects the next started activity to be sign-in and
 * the database to report no signed-in user.
 */
package com.dortafen.edelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /**
     * Server started in setUp, which each test stops itself.
     */
    private CmsServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startProviders();
        mServer = TestSupport.startServer();
    }

    /**
     * Polls until the newest dialog is showing and its message view holds the text of the given
     * string resource. A dialog without that view, or with other text, keeps the wait going.
     */
    private static void waitForDialog(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        TestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_message) != null
                    && text.equals(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        });
    }

    // The sign-out dialog with the given message is confirmed; the app is back at sign-in with no user
    private static void confirmSignOut(HomeActivity home, int message) throws Exception {
        waitForDialog(message);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity(home).getComponent().getClassName());
        assertFalse(DatabaseOperation.getDatabaseOperation().isLogin());
    }

    @Test
    public void offlinePastTheAllowedTimeSignsOutWithTheRequestStillQueued() throws Exception {
        // OLM is zeroed in the served settings before sign-in, so the app receives that value when
        // it signs in.
        mServer.getData().getAsJsonObject("settings").addProperty("OLM", 0);
        HomeActivity home = TestSupport.startSignedIn("courier1", "pass1234").get();
        // Waits until user 7's request queue has drained, so a non-null entry later can only have
        // been queued after the server stopped.
        TestSupport.waitFor(() -> DatabaseOperation.getDatabaseOperation().getAutoSubmitModel(7) == null);
        mServer.stop();
        TestSupport.click(home, R.id.toolbar_right_button);
        waitForDialog(R.string.dialog_offline_signout_msg);
        // The request made while offline is still in the queue when the sign-out dialog appears.
        assertNotNull(DatabaseOperation.getDatabaseOperation().getAutoSubmitModel(7));
        confirmSignOut(home, R.string.dialog_offline_signout_msg);
    }

    @Test
    public void aClockBeforeTheLastLeaveTimeSignsOut() throws Exception {
        ActivityController<HomeActivity> controller = TestSupport.startSignedIn("courier1", "pass1234");
        // Pausing and stopping the activity gives it the chance to record LEAVE_TIME, which is
        // read back with -1 as the fallback.
        controller.pause().stop();
        long leaveTime = PreferenceUtil.getLong(controller.get(), "LEAVE_TIME", -1);
        // the device's clock is set back an hour before the app comes back
        PreferenceUtil.setPref(controller.get(), "LEAVE_TIME", leaveTime + 3600000);
        controller.start();
        confirmSignOut(controller.get(), R.string.dialog_invalid_device_time);
        // This test runs no rule, so it stops the server that setUp started.
        mServer.stop();
    }
}
