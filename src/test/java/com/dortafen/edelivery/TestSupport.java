package com.dortafen.edelivery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.LoginActivity;
import com.dortafen.edelivery.activity.SplashActivity;
import com.dortafen.edelivery.databases.DatabaseOperation;
import com.dortafen.edelivery.network.VolleyModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Helpers the tests share: fresh singletons for each test's new application, and waiting on the main looper
public final class TestSupport {

    private TestSupport() {
    }

    // A fresh CMS stand-in on a free port, with the app pointed at it
    public static CmsServer startServer() throws Exception {
        CmsServer server = new CmsServer(0);
        server.start();
        System.setProperty("edelivery.server", server.getURL());
        return server;
    }

    public static void resetSingletons() throws Exception {
        setStatic(DatabaseOperation.class, "mDatabaseOperation", null);
        setStatic(DatabaseOperation.class, "mDatabaseHelper", null);
        setStatic(VolleyModule.class, "mModuleInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(AppInitializer.class, "sInstance", null);
    }

    // The host's part of an app start that Robolectric leaves out: the device's id and the manifest's start-up provider
    public static void startProviders() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dortafen.edelivery.androidx-startup");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // The activity the given one started next, once it has started one
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // From SplashActivity, the launcher, through sign-in to the home screen
    public static ActivityController<HomeActivity> startSignedIn(String username, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStartedActivity(splash);
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            ((EditText) login.findViewById(R.id.username_edittext)).setText(username);
            ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
            login.findViewById(R.id.sign_in_button).performClick();
            next = nextStartedActivity(login);
        }
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    // Runs the main looper until the condition holds, for at most ten seconds
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out" + (ShadowToast.getLatestToast() == null ? "" : ", last toast: " + ShadowToast.getTextOfLatestToast()));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
