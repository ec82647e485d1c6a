/*
 * Walks the app screen by screen in one process. Once the local CMS server runs and its URL is
 * published as a system property, SplashActivity is built. Each following activity is built from
 * the intent the previous one started. The walk ends after ten screens, or when no screen follows
 * within the wait.
 */
package com.dortafen.edelivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortafen.cms.CmsServer;
import com.dortafen.edelivery.activity.LoginActivity;
import com.dortafen.edelivery.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * The program's start, with Robolectric as the host: starts the CMS stand-in on 127.0.0.1, launches
 * SplashActivity as the launcher would, answers the permission prompt as a user would, runs the main
 * looper and prints each screen that comes up. With -Dlogin=user:password it types them into the
 * sign-in screen. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The port comes from the cms.port system property, or 8080 if it is unset or not a
        // number.
        CmsServer server = new CmsServer(Integer.getInteger("cms.port", 8080));
        server.start();
        System.setProperty("edelivery.server", server.getURL());
        System.out.println("CMS stand-in on " + server.getURL());
        // Sets the device id, a validated network and the start-up provider; unlike the tests' App
        // rule, no singletons are reset here.
        TestSupport.startProviders();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric's package manager may have no launcher entry for the package; then an
        // explicit intent to SplashActivity is used.
        if (launcher == null) {
            launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        answerPermissionPrompt(activity);
        // The walk stops when nextScreen gives null, and after ten screens at most, even if
        // screens keep starting others.
        for (int screens = 0; activity != null && screens < 10; screens++) {
            printScreen(activity);
            if (activity instanceof LoginActivity && System.getProperty("login") != null) {
                // The limit of 2 keeps later colons in the password: user:pa:ss gives user and
                // pa:ss. A value with no colon has no second element and throws.
                String[] login = System.getProperty("login").split(":", 2);
                ((EditText) activity.findViewById(R.id.username_edittext)).setText(login[0]);
                ((EditText) activity.findViewById(R.id.password_edittext)).setText(login[1]);
                activity.findViewById(R.id.sign_in_button).performClick();
            }
            activity = nextScreen(activity);
        }
        server.stop();
    }

    private static void answerPermissionPrompt(Activity activity) {
        // Only the last request is answered. Robolectric shows no prompt, so the grant is recorded
        // on the application and the activity's callback is called directly, with every permission
        // granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permission prompt: " + String.join(", ", request.requestedPermissions) + " -> allowed");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    // The activity this one starts next, once the app has started it (30 seconds at most)
    private static Activity nextScreen(Activity activity) throws InterruptedException {
        Dialog shown = null;
        // 1500 rounds of an idle plus a 20 ms sleep bound the wait at about 30 seconds.
        // getNextStartedActivity takes the intent off the queue, so an intent without a component
        // is dropped and the wait goes on. A class that cannot be loaded ends the walk.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each dialog is printed once, since shown remembers the last one printed.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("  Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void printScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("  Fragment: " + fragment.getClass().getSimpleName());
            }
        }
        System.out.println("  Texts: " + texts(activity.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so this returns before its children
        // are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are listed;
        // empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
