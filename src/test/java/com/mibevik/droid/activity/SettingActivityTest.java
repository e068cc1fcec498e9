/*
 * Exercises the settings screen for a signed-in user. The push switch writes its state to
 * Store_pref, and each row starts the expected screen or intent. The logout and delete-account
 * rows ask for confirmation in an AlertDialog. Started intents are taken off the activity one by
 * one, so each click is checked before the next.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.utils.Store_pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the settings screen's switch, links and logout. */
public class SettingActivityTest extends Harness {

    @Test
    public void pushSwitchAndLinks() {
        signIn("alice");
        SettingActivity settings = start(SettingActivity.class);
        SwitchCompat push = settings.findViewById(R.id.pushonoff);
        // Push starts enabled, and one click turns the stored GCM flag off.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(new Store_pref(app).getGCMEnable());

        settings.findViewById(R.id.about_activity).performClick();
        started(settings, AboutActivity.class);
        settings.findViewById(R.id.privacy).performClick();
        Intent privacy = started(settings, HtmlActivity.class);
        // Privacy, terms and support all reuse HtmlActivity, each with its own URL and title
        // extras.
        assertEquals("https://app.example/privacy.php", privacy.getStringExtra(HtmlActivity.URL_KEY));
        assertEquals(app.getString(R.string.privacy_policies), privacy.getStringExtra(HtmlActivity.TITLE_KEY));
        settings.findViewById(R.id.terms_service).performClick();
        assertEquals("https://app.example/term.php", started(settings, HtmlActivity.class).getStringExtra(HtmlActivity.URL_KEY));
        settings.findViewById(R.id.support).performClick();
        assertEquals(app.getString(R.string.faq), started(settings, HtmlActivity.class).getStringExtra(HtmlActivity.TITLE_KEY));
        settings.findViewById(R.id.clickProfile).performClick();
        // The profile row sets fromSettings, which makes the editor finish after saving instead of
        // going to check-in.
        assertTrue(started(settings, EditProfileActivity.class).getBooleanExtra("fromSettings", false));

        settings.findViewById(R.id.share).performClick();
        // Share wraps a text intent in a chooser. The inner intent is read from EXTRA_INTENT, and
        // its text ends with the app's package id.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.mibevik.droid"));
        settings.findViewById(R.id.contactus).performClick();
        // Contact us starts an intent with a mailto URI.
        assertEquals("mailto", shadowOf(settings).getNextStartedActivity().getData().getScheme());

        SettingActivity again = start(SettingActivity.class);
        // Confirming account deletion starts no activity and leaves the screen open.
        again.findViewById(R.id.deleteaccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutClearsTheTokenAndTheTask() {
        signIn("alice");
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only once logout completes, so the test waits for isFinishing.
        waitFor(settings::isFinishing);
        Intent signup = started(settings, SignupActivity.class);
        // The flags must be exactly CLEAR_TASK and NEW_TASK, so sign-up starts in a fresh task
        // with nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, signup.getFlags());
        // Logout resets the stored access token to the empty string.
        assertEquals("", Persistance.INSTANCE.getAccessToken());
    }
}
