/*
 * Tests the sign-up screen, where the token from the sign-in flow is supplied through the system
 * property mibevik.signin.token. A known token leads to the profile editor on the first sign-in
 * and to check-in on later ones. An unknown token shows the login_failed toast and stays on the
 * screen. With no token set in the test, the sign-in counts as cancelled.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.utils.Store_pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the sign-in service's token is traded for an access token and the stored user. */
public class SignupActivityTest extends Harness {

    @Test
    public void firstSignInEditsTheProfileLaterOnesCheckIn() {
        // The property value selects which fixture account's token the sign-in returns.
        System.setProperty("mibevik.signin.token", "alice");
        SignupActivity signup = start(SignupActivity.class);
        signup.findViewById(R.id.signin).performClick();
        waitFor(signup::isFinishing);
        started(signup, EditProfileActivity.class);
        // After the exchange, both an access token and a user id are stored, and the id matches
        // the user in Store_pref.
        assertFalse(Persistance.INSTANCE.getAccessToken().isEmpty());
        assertEquals(new Store_pref(app).getUser().getId(), Persistance.INSTANCE.getUserId());
        assertEquals("Alice", new Store_pref(app).getUser().getFirstName());

        // Signing in to the same account again goes straight to check-in.
        SignupActivity again = start(SignupActivity.class);
        again.findViewById(R.id.signin).performClick();
        waitFor(again::isFinishing);
        started(again, CheckInActivity.class);
    }

    @Test
    public void unknownTokenShowsAToastAndStays() {
        System.setProperty("mibevik.signin.token", "nobody");
        SignupActivity signup = start(SignupActivity.class);
        signup.findViewById(R.id.signin).performClick();
        waitFor(() -> toast() != null);
        assertEquals(app.getString(R.string.login_failed), toast());
        assertFalse(signup.isFinishing());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void cancelledSignInShowsAToast() {
        // This test sets no property, and the cancelled toast is asserted at once, without a wait.
        SignupActivity signup = start(SignupActivity.class);
        signup.findViewById(R.id.signin).performClick();
        assertEquals(app.getString(R.string.signin_cancelled), toast());
        assertEquals("", Persistance.INSTANCE.getAccessToken());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
