/*
 * Tests the match popup, which receives the matched user as a Gson-serialized JSON "user" extra.
 * One test follows the picture, message and close buttons. Another starts the popup with no extra,
 * or with a user that has no pictures. The third checks getAge on the popup and on BaseActivity
 * against birthdays computed from today's date.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;

import java.text.ParseException;
import java.time.LocalDate;

/** Job 7: the match popup, and the ages it and the other screens show. */
public class DialogMachActivityTest extends Harness {

    @Test
    public void showsTheMatchAndLeadsToChatAndProfile() {
        User bob = signIn("bob");
        signIn("alice");
        // The match is the first user's record, passed as JSON under "user" while the second user
        // is signed in.
        Intent intent = new Intent(app, DialogMachActivity.class).putExtra("user", new Gson().toJson(bob));
        DialogMachActivity popup = start(DialogMachActivity.class, intent);
        assertTrue(((TextView) popup.findViewById(R.id.username)).getText().toString().startsWith("Bob, "));

        popup.findViewById(R.id.user_img2).performClick();
        // Tapping the picture opens the profile flagged ismatch, so it is shown as an existing
        // match.
        assertTrue(started(popup, ProfileActivity.class).getBooleanExtra("ismatch", false));
        popup.findViewById(R.id.btn_msg).performClick();
        // The message button opens the chat with the match's id under "id" and finishes the popup.
        assertEquals(bob.getId(), started(popup, ChatViewActivity.class).getStringExtra("id"));
        assertTrue(popup.isFinishing());

        // A fresh popup with the same intent is needed because the first one is already finishing.
        DialogMachActivity again = start(DialogMachActivity.class, intent);
        again.findViewById(R.id.btn_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutTheUserOrTheirPictures() {
        // With no user extra, both buttons must do nothing rather than start an activity.
        DialogMachActivity empty = start(DialogMachActivity.class);
        empty.findViewById(R.id.btn_msg).performClick();
        empty.findViewById(R.id.user_img2).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());

        // This JSON has only id, name and birth date. The popup must still show the name, and Gson
        // leaves both picture fields null.
        String noPictures = "{\"_id\":\"eve-id\",\"firstName\":\"Eve\",\"dob\":\"1990-05-15T00:00:00.000Z\"}";
        DialogMachActivity popup = start(DialogMachActivity.class, new Intent(app, DialogMachActivity.class).putExtra("user", noPictures));
        assertTrue(((TextView) popup.findViewById(R.id.username)).getText().toString().startsWith("Eve, "));
        User eve = new Gson().fromJson(noPictures, User.class);
        assertNull(eve.getProfilePicture());
        assertNull(eve.getDefaultImage());
    }

    @Test
    public void agesCountWholeYearsAroundTheBirthday() throws ParseException {
        DialogMachActivity popup = start(DialogMachActivity.class);
        BaseActivity base = start(SettingActivity.class);
        LocalDate today = LocalDate.now();
        // A birthday thirty years ago plus one day has not come round yet this year, so the
        // whole-year age is 29. On the exact day it becomes 30.
        String dayBefore = today.minusYears(30).plusDays(1) + "T00:00:00.000Z";
        String onTheDay = today.minusYears(30) + "T00:00:00.000Z";
        assertEquals("29", popup.getAge(dayBefore));
        assertEquals("30", popup.getAge(onTheDay));
        // BaseActivity.getAge, reached through SettingActivity, must agree with the popup on both
        // sides of the birthday.
        assertEquals("29", base.getAge(dayBefore));
        assertEquals("30", base.getAge(onTheDay));
    }
}
