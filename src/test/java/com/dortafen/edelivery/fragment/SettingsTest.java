/*
 * Covers two settings scenarios, each starting from a signed-in home screen and the rule's test
 * server. Switching to traditional Chinese must change the app's strings at once and persist
 * across a fresh launch through the splash screen. Changing the password must reject a mismatched
 * confirmation, replace the hash the server stores, and then change which password sign-in
 * accepts.
 */
package com.dortafen.edelivery.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;
import com.dortafen.edelivery.activity.HomeActivity;
import com.dortafen.edelivery.activity.LoginActivity;
import com.dortafen.edelivery.activity.SplashActivity;
import com.dortafen.edelivery.utils.MyUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestSupport.App mApp = new TestSupport.App();

    /**
     * Each home button is a compound view, so its label is the button_text TextView inside the
     * view with the given id.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id).findViewById(R.id.button_text)).getText().toString();
    }

    @Test
    public void traditionalChineseTurnsTheHomeScreenChineseAndSurvivesARestart() throws Exception {
        HomeActivity home = TestSupport.startSignedIn("courier1", "pass1234").get();
        assertEquals("Pick-up", text(home, R.id.pick_up_button));
        TestSupport.click(home, R.id.menu_setting);
        assertEquals("Version 1.0", ((TextView) home.findViewById(R.id.version_textview)).getText().toString());
        TestSupport.click(home, R.id.language);
        TestSupport.click(home, R.id.traditional_chinese_layout);
        // Right after the language is chosen, the application's own resources already resolve to
        // Chinese, before any restart.
        assertEquals("收件", RuntimeEnvironment.getApplication().getString(R.string.title_pick_up));

        // A new splash activity reads the stored setting, and the intent it starts opens a second
        // home screen. That screen's button and title text show that the choice outlived the first
        // activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStartedActivity(splash);
        HomeActivity restarted = TestSupport.openHome(next).get();
        assertEquals("收件", text(restarted, R.id.pick_up_button));
        assertEquals("主頁", ((TextView) restarted.findViewById(R.id.title_textview)).getText().toString());
    }

    @Test
    public void changingThePasswordChangesWhatSignInTakes() throws Exception {
        ActivityController<HomeActivity> controller = TestSupport.startSignedIn("courier1", "pass1234");
        HomeActivity home = controller.get();
        TestSupport.click(home, R.id.menu_setting);
        TestSupport.click(home, R.id.user_profile);
        TestSupport.click(home, R.id.change_password_button);
        TestSupport.type(home, R.id.current_password_edittext, "pass1234");
        TestSupport.type(home, R.id.new_password_edittext, "newpass99");
        // The confirmation differs from the new password by one character, so this first confirm
        // only yields the password-not-match toast and changes nothing.
        TestSupport.type(home, R.id.confirm_password_edittext, "newpass98");
        TestSupport.click(home, R.id.confirm_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

        TestSupport.type(home, R.id.confirm_password_edittext, "newpass99");
        TestSupport.click(home, R.id.confirm_button);
        // The server stores the MD5 of the first user's password, so the poll compares it with
        // generateMD5 of the new password. The return to SettingFragment follows the success.
        TestSupport.waitFor(() -> MyUtil.generateMD5("newpass99").equals(mApp.server.getData().getAsJsonArray("users").get(0).getAsJsonObject().get("PW").getAsString()));
        TestSupport.waitFor(() -> home.getDisplayingFragment() instanceof SettingFragment);

        home.findViewById(R.id.menu_logout).performClick();
        // Logout starts the login activity, which is built from that intent. The old home
        // controller is then torn down, so only the login screen is live.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestSupport.nextStartedActivity(home)).setup().get();
        controller.pause().stop().destroy();
        TestSupport.type(login, R.id.username_edittext, "courier1");
        TestSupport.type(login, R.id.password_edittext, "pass1234");
        TestSupport.click(login, R.id.sign_in_button);
        // The old password now fails with the server's message, while the new one makes login
        // start HomeActivity.
        TestSupport.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.type(login, R.id.password_edittext, "newpass99");
        TestSupport.click(login, R.id.sign_in_button);
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStartedActivity(login).getComponent().getClassName());
    }
}
