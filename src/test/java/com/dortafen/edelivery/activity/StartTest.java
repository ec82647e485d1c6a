/*
 * Covers app start-up and the sign-in round trip. The first test runs the splash screen with no
 * network, then with a network but no server, then with a server. After each step it checks the
 * title of the alert dialog shown and finally that sign-in is started. The second test signs in,
 * checks the home screen and stored user, and starts a second splash that goes straight to home.
 * It then signs out back to the sign-in screen. The App rule supplies the server both tests use.
 */
package com.dortafen.edelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.fragment.HomeFragment;
import com.dortafen.edelivery.view.EDeliveryHomeButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Rule that holds the running server in its server field; the first test replaces that field
     * with a new server.
     */
    @Rule
    public final TestSupport.App mApp = new TestSupport.App();

    /**
     * Reads the title view of the newest AlertDialog through the AppCompat alertTitle id and
     * compares it with the given string resource.
     */
    private static void assertDialogTitle(int stringID) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(stringID),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aFirstStartWithoutNetworkOrServerSaysSoAndTriesAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the no-network case has been
        // shown.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what makes the splash show the no-network dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertDialogTitle(R.string.no_network);

        // The network is back but the server does not answer
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The server is stopped before the retry, so the next attempt finds a network but no
        // answer.
        mApp.server.stop();
        AlertDialog noNetwork = (AlertDialog) ShadowDialog.getLatestDialog();
        noNetwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a dialog object other than the no-network one, then checks that it is the
        // connection-error dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != noNetwork);
        assertDialogTitle(R.string.connection_error);

        // A fresh server is put back into the rule's field before retrying, so this retry can
        // reach the server and sign-in is started.
        mApp.server = TestSupport.startServer();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity(splash).getComponent().getClassName());
    }

    @Test
    public void signInReachesHomeTheNextStartSkipsItAndSignOutReturns() throws Exception {
        HomeActivity home = TestSupport.startSignedIn("courier1", "pass1234").get();
        assertTrue(home.getDisplayingFragment() instanceof HomeFragment);
        // A newly built home button hides its image view.
        assertEquals(View.GONE, new EDeliveryHomeButton(home).findViewById(R.id.button_image).getVisibility());
        DatabaseOperation databaseOperation = DatabaseOperation.getDatabaseOperation();
        // courier1 is stored as user 7, and the unfiltered delivery list is not null after
        // sign-in.
        assertEquals(7, databaseOperation.getUserModel().getUserID());
        assertNotNull(databaseOperation.getDeliveryModelList(""));

        // A second splash with a user already stored starts home directly instead of sign-in.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStartedActivity(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        home.findViewById(R.id.menu_logout).performClick();
        Intent login = TestSupport.nextStartedActivity(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(databaseOperation.isLogin());
    }
}
