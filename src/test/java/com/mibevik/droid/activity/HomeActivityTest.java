/*
 * Checks the screen shown after choosing a place. Two other users check in at the same place id,
 * the viewer winks at one of them, and the home screen is started with
 * CheckInActivity.mGooglePlace set by hand. The pager must hold both users, and each page opens a
 * profile whose iswink flag reflects the earlier wink.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.GooglePlace;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;

/** Job 5: checking in at a place shows who is there, with the winks already given. */
public class HomeActivityTest extends Harness {

    @Test
    public void checkInShowsUsersThereAndOpensTheirProfile() {
        User bob = signIn("bob");
        // Each check-in is made while that user is signed in, so both end up at place-cafe.
        DataController.INSTANCE.checkin("place-cafe").toBlocking().first();
        User carol = signIn("carol");
        DataController.INSTANCE.checkin("place-cafe").toBlocking().first();
        signIn("alice");
        DataController.INSTANCE.wink(bob.getId()).toBlocking().first();

        GooglePlace cafe = new GooglePlace();
        cafe.setId("place-cafe");
        cafe.setName("Cafe Olimpico");
        // The home screen takes its title from this static field, which the check-in screen sets
        // when a row is tapped.
        CheckInActivity.mGooglePlace = cafe;
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Cafe Olimpico", ((TextView) home.findViewById(R.id.title_bold)).getText().toString());
        ViewPager pager = home.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());

        pager.getChildAt(0).performClick();
        Intent first = started(home, ProfileActivity.class);
        pager.setCurrentItem(1);
        pager.getChildAt(1).performClick();
        Intent second = started(home, ProfileActivity.class);
        // Page order is not fixed, so the two intents are matched to users by the id in their user
        // extra.
        Intent toBob = first.getStringExtra("user").contains(bob.getId()) ? first : second;
        Intent toCarol = toBob == first ? second : first;
        assertTrue(toCarol.getStringExtra("user").contains(carol.getId()));
        // Each flag is read with the opposite default, so a missing extra fails the check instead
        // of passing by accident.
        assertTrue(toBob.getBooleanExtra("iswink", false));
        assertFalse(toCarol.getBooleanExtra("iswink", true));
        assertFalse(toBob.getBooleanExtra("ismatch", true));

        home.findViewById(R.id.chatuser).performClick();
        started(home, ChatUserActivity.class);
        home.findViewById(R.id.settings).performClick();
        started(home, SettingActivity.class);
    }
}
