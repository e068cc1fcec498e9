package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Intent intent = new Intent(app, DialogMachActivity.class).putExtra("user", new Gson().toJson(bob));
        DialogMachActivity popup = start(DialogMachActivity.class, intent);
        assertTrue(((TextView) popup.findViewById(R.id.username)).getText().toString().startsWith("Bob, "));

        popup.findViewById(R.id.user_img2).performClick();
        assertTrue(started(popup, ProfileActivity.class).getBooleanExtra("ismatch", false));
        popup.findViewById(R.id.btn_msg).performClick();
        assertEquals(bob.getId(), started(popup, ChatViewActivity.class).getStringExtra("id"));
        assertTrue(popup.isFinishing());

        DialogMachActivity again = start(DialogMachActivity.class, intent);
        again.findViewById(R.id.btn_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void agesCountWholeYearsAroundTheBirthday() throws ParseException {
        DialogMachActivity popup = start(DialogMachActivity.class);
        BaseActivity base = start(SettingActivity.class);
        LocalDate today = LocalDate.now();
        String dayBefore = today.minusYears(30).plusDays(1) + "T00:00:00.000Z";
        String onTheDay = today.minusYears(30) + "T00:00:00.000Z";
        assertEquals("29", popup.getAge(dayBefore));
        assertEquals("30", popup.getAge(onTheDay));
        assertEquals("29", base.getAge(dayBefore));
        assertEquals("30", base.getAge(onTheDay));
    }
}
