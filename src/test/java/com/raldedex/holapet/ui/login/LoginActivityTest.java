/*
 * Checks how the login screen reacts to each answer of the Kakao login. A tap on the login button
 * starts an activity for a result, and the test feeds the result back through Robolectric. Each
 * test gets a freshly set-up activity from the field initialisers and destroys it afterwards,
 * unless the test has already done so.
 */
package com.raldedex.holapet.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;
import com.raldedex.holapet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
    private final LoginActivity activity = controller.get();

    @After
    public void destroy() {
        // destroyedScreenNoLongerHearsLogin destroys the activity itself, so it is destroyed here
        // only when still alive.
        if (!activity.isDestroyed()) controller.destroy();
    }

    /** Taps the login button and answers the Kakao login that it starts, as the Kakao app would. */
    public static void answerLogin(Activity activity, int resultCode, Intent result) {
        activity.findViewById(R.id.kakao_login_button).performClick();
        // Picks up the activity started for a result by the tap. Checking its action proves the
        // tap went through Session.open, and receiveResult then hands the answer to the activity
        // with that intent's request code.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Session.ACTION_LOGIN, login.intent.getAction());
        shadowOf(activity).receiveResult(login.intent, resultCode, result);
    }

    @Test
    public void signedUpLoginClosesScreen() {
        answerLogin(activity, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_HAS_SIGNED_UP, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountNotSignedUpStaysOnScreen() {
        answerLogin(activity, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_HAS_SIGNED_UP, false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledLoginShowsToastAndStays() {
        // A cancelled login carries no data. The screen is expected to stay open and to show a
        // toast containing "cancelled".
        answerLogin(activity, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cancelled"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void destroyedScreenNoLongerHearsLogin() {
        controller.destroy();
        // Calls the one shared Session directly after the activity is destroyed. No toast means
        // the destroyed screen's callback no longer answers.
        Session.getCurrentSession().handleActivityResult(Session.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
