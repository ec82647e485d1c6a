/*
 * Checks that the sign-in screen refuses to go on while a field is empty. A click with no username
 * shows one toast, and a click with a username but no password shows another. The activity must
 * stay open afterwards.
 */
package com.dortafen.edelivery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dortafen.edelivery.R;
import com.dortafen.edelivery.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // Singletons are reset first so that no state held from an earlier test carries into this
        // one.
        TestSupport.resetSingletons();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_username), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.username_edittext)).setText("courier1");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_password), ShadowToast.getTextOfLatestToast());
        // The activity is not finishing, so the second refused click did not leave the sign-in
        // screen either.
        assertFalse(activity.isFinishing());
    }
}
