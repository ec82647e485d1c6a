package com.dortafen.edelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.provider.Settings;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.LoginActivity;
import com.dortafen.edelivery.activity.SignatureActivity;
import com.dortafen.edelivery.activity.SplashActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.network.VolleyModule;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Helpers the tests share: fresh singletons for each test's new application, taps as a user can make them, and waiting on
// the main looper
public final class TestSupport {

    private TestSupport() {
    }

    // A fresh CMS stand-in on a free port, with the app pointed at it
    public static CmsServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests do not collide with each other or with
        // a running AppLauncher.
        CmsServer server = new CmsServer(0);
        server.start();
        System.setProperty("edelivery.server", server.getURL());
        return server;
    }

    // Each test's app: fresh singletons, the host's start-up part, and a CMS stand-in the app is pointed at
    public static class App extends ExternalResource {
        public CmsServer server;

        @Override
        protected void before() throws Exception {
            // Singletons are cleared before the start-up provider runs, so it initialises them
            // afresh for this test's application.
            resetSingletons();
            startProviders();
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    private static final List<HomeActivity> sHomes = new ArrayList<>();

    // Also stops the submit timers of the home screens of earlier tests, which would go on sending this test's queue
    public static void resetSingletons() throws Exception {
        // A previous test's timer keeps running on its own, so it is stopped here through the
        // private method.
        for (HomeActivity home : sHomes) {
            Method stop = HomeActivity.class.getDeclaredMethod("stopAutoSubmitTimer");
            stop.setAccessible(true);
            stop.invoke(home);
        }
        sHomes.clear();
        // These are private static fields named as declared. A renamed field makes this throw
        // NoSuchFieldException.
        setStatic(DatabaseOperation.class, "mDatabaseOperation", null);
        setStatic(DatabaseOperation.class, "mDatabaseHelper", null);
        setStatic(VolleyModule.class, "mModuleInstance", null);
        // Both WorkManager instances and AppInitializer are cleared, so the start-up provider
        // initialises WorkManager again instead of finding it already set up.
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(AppInitializer.class, "sInstance", null);
    }

    // The host's part of an app start that Robolectric leaves out: the device's id, its validated network
    // and the manifest's start-up provider
    public static void startProviders() {
        // A fixed Android id gives every test and launch the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // VALIDATED is added along with INTERNET, so the active network counts as connected and
        // working, which work constrained to NetworkType.CONNECTED waits for.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The authority is the package name plus ".androidx-startup", as the manifest's start-up
        // provider declares it.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dortafen.edelivery.androidx-startup");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // The activity the given one started next, once it has started one
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        // Peeking first means the intent is only taken once it exists. waitFor runs the main
        // looper meanwhile.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // From SplashActivity, the launcher, through sign-in to the home screen
    public static ActivityController<HomeActivity> startSignedIn(String username, String password) throws Exception {
        // All four permissions are granted up front, so no prompt has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStartedActivity(splash);
        // Sign-in happens only when the splash screen starts LoginActivity. Otherwise its intent
        // already leads home.
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            ((EditText) login.findViewById(R.id.username_edittext)).setText(username);
            ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
            login.findViewById(R.id.sign_in_button).performClick();
            next = nextStartedActivity(login);
        }
        return openHome(next);
    }

    public static ActivityController<HomeActivity> openHome(Intent intent) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Kept so that the next resetSingletons can stop this home screen's timer.
        sHomes.add(home.get());
        return home;
    }

    public static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(id));
    }

    // Taps the view as a user can: only when it has a width and a height on the screen (rows and dialogs pass their view)
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // A view with no size, such as one that is gone or never laid out, fails the test instead
        // of being tapped where no user could tap.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new AssertionError("cannot be tapped, " + view.getWidth() + "x" + view.getHeight() + ": " + view);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The dialog on top is closed with its close button
    public static void closeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.close_button));
        // The close button must really dismiss the dialog, not just be clickable.
        assertFalse(dialog.isShowing());
    }

    // The keyboard's action key in the given field, the action the field asks the keyboard for
    public static void pressActionKey(Activity activity, int id) {
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = activity.findViewById(id).onCreateInputConnection(editorInfo);
        // The check fails when the field sets IME_FLAG_NO_ENTER_ACTION, because then the key would
        // only enter a new line.
        assertEquals("the key only starts a new line", 0, editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // The mask leaves only the action, such as IME_ACTION_DONE, without the flags.
        connection.performEditorAction(editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // The activity the host started for a result answers it with the given data
    public static void answer(Activity host, Intent data) {
        // This takes the next started-for-result intent, so each answer uses up one started
        // activity, in order.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A scanner activity the host started reads the given text
    public static void scan(Activity host, String text) {
        Bundle bundle = new Bundle();
        // Same shape as ScanOrderActivity's result: a bundle under "result" that holds the text
        // under "result".
        bundle.putString("result", text);
        answer(host, new Intent().putExtra("result", bundle));
    }

    // The SignatureActivity the host started is signed with a stroke and confirmed
    public static void sign(Activity host) {
        // Peeking leaves the intent in place for answer(), which takes it.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        View pad = signature.findViewById(R.id.drawing_view);
        long time = SystemClock.uptimeMillis();
        // One down and one up, without a move between them, make the stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 60, 40, 0));
        signature.findViewById(R.id.save_button).performClick();
        answer(host, shadowOf(signature).getResultIntent());
    }

    // Runs the main looper until the condition holds, for at most thirty seconds
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The last toast is added to the message to show what the app last reported.
                throw new AssertionError("timed out" + (ShadowToast.getLatestToast() == null ? "" : ", last toast: " + ShadowToast.getTextOfLatestToast()));
            }
            // Idling runs what background threads posted, and the sleep gives them time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
