/*
 * Checks where the splash launcher sends the user. Signed out, it goes to sign-up. Signed in, it
 * goes to the no-location screen or to check-in depending on location. When the launch intent
 * carries a chatId, it goes to the chat view. The launch helper asserts that the splash is
 * finishing after each start.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mibevik.droid.Harness;

import org.junit.Test;

/** Job 1: the launcher routes by sign-in, location and a notification's chat. */
public class StartTest extends Harness {

    private SplashActivity launch(Intent intent) {
        SplashActivity splash = start(SplashActivity.class, intent);
        assertTrue(splash.isFinishing());
        return splash;
    }

    private Intent launcher() {
        // Uses the package manager's launch intent, so the splash starts as it would from the home
        // screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void signedOutGoesToSignUp() {
        locationHere();
        started(launch(launcher()), SignupActivity.class);
    }

    @Test
    public void signedInGoesByLocation() {
        signIn("alice");
        location(false, 0, 0);
        started(launch(launcher()), NoGpsActivity.class);
        locationHere();
        started(launch(launcher()), CheckInActivity.class);
    }

    @Test
    public void notificationOpensItsChat() {
        signIn("alice");
        // The chatId extra is handed on to the chat view as its id extra.
        Intent chat = started(launch(launcher().putExtra("chatId", "bob-id")), ChatViewActivity.class);
        assertEquals("bob-id", chat.getStringExtra("id"));
    }
}
