/*
 * Opens another user's profile with that user as JSON plus the ismatch and iswink flags, and
 * follows the wink image through its drawable states. Clicking toggles between profile_notwinked
 * and profile_winked. A wink at a user who already winked at the viewer opens the match popup. A
 * failed call leaves the image unchanged and shows a toast.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

/** Job 6: another user's profile and the wink toggle. */
public class ProfileActivityTest extends Harness {

    /**
     * ismatch is false in every test here, and isWink sets the starting state of the wink image.
     */
    private ProfileActivity open(User other, boolean isWink) {
        return start(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("user", new Gson().toJson(other)).putExtra("ismatch", false).putExtra("iswink", isWink));
    }

    private static int winkImage(ProfileActivity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.profile_image_weenk)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheUserAndWinksThenWinksOut() {
        User bob = signIn("bob");
        signIn("alice");
        ProfileActivity profile = open(bob, false);
        // The expected title is the first name plus whole years from the first ten characters, the
        // date part, of the ISO dob.
        int age = Period.between(LocalDate.parse(bob.getDob().substring(0, 10)), LocalDate.now()).getYears();
        assertEquals("Bob, " + age, ((TextView) profile.findViewById(R.id.title_bold)).getText().toString());
        // The fixture user has no pictures, so the pager adapter is empty.
        assertEquals(0, ((ViewPager) profile.findViewById(R.id.myviewpager)).getAdapter().getCount());
        assertEquals(R.drawable.profile_notwinked, winkImage(profile));

        profile.findViewById(R.id.profile_image_weenk).performClick();
        // The image is polled rather than checked at once. A plain wink with no wink in return
        // must start no activity.
        waitFor(() -> winkImage(profile) == R.drawable.profile_winked);
        assertNull(shadowOf(profile).getNextStartedActivity());

        profile.findViewById(R.id.profile_image_weenk).performClick();
        waitFor(() -> winkImage(profile) == R.drawable.profile_notwinked);
        // A further winkOut must report FALSE, in line with the screen having already removed the
        // wink.
        assertEquals(Boolean.FALSE, DataController.INSTANCE.winkOut(bob.getId()).toBlocking().first().getData());
    }

    @Test
    public void winkBackOpensTheMatchPopup() {
        User alice = signIn("alice");
        User bob = signIn("bob");
        // The other user winks at the viewer first, so the viewer's wink back makes a match.
        DataController.INSTANCE.wink(alice.getId()).toBlocking().first();
        signIn("alice");
        ProfileActivity profile = open(bob, false);
        profile.findViewById(R.id.profile_image_weenk).performClick();
        waitFor(() -> winkImage(profile) == R.drawable.profile_winked);
        Intent popup = started(profile, DialogMachActivity.class);
        assertEquals(bob.getId(), new Gson().fromJson(popup.getStringExtra("user"), User.class).getId());
    }

    @Test
    public void failedWinkKeepsTheStateAndShowsAToast() throws Exception {
        User bob = signIn("bob");
        signIn("alice");
        ProfileActivity profile = open(bob, true);
        // Stopping the server makes the winkout call fail, and startServer at the end restores it.
        server.stop();
        profile.findViewById(R.id.profile_image_weenk).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text must match exactly, including the sad face and the trailing space.
        assertEquals("Winkout user failed :( ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.profile_winked, winkImage(profile));
        startServer();
    }
}
