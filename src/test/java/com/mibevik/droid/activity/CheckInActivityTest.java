/*
 * Drives the check-in screen under Robolectric: each test signs a user in, sets the device
 * location, starts the activity and reads the place list, the banners and the launched intents.
 * The open helper returns once the list view has an adapter, so assertions on the list can call
 * getAdapter directly. The names helper flattens the adapter into a semicolon-joined string, so
 * one comparison checks both the order and the filtering. The place a user taps is left in the
 * static CheckInActivity.mGooglePlace, the same field the home screen test sets by hand.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.datamodels.GooglePlace;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;

import java.time.Duration;

/** Job 4: the places near the device, nearest first, filtered by the search box. */
public class CheckInActivityTest extends Harness {

    private CheckInActivity open() {
        CheckInActivity checkIn = start(CheckInActivity.class);
        ListView list = checkIn.findViewById(R.id.listview);
        // Blocks until the list has an adapter, so callers can read it without a null check.
        waitFor(() -> list.getAdapter() != null);
        return checkIn;
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is cast to GooglePlace and followed by ';', so three places give "A;B;C;"
            // and an empty list gives "".
            names.append(((GooglePlace) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void nearPlacesNearestFirstAndSearch() {
        signIn("alice");
        locationHere();
        CheckInActivity checkIn = open();
        ListView list = checkIn.findViewById(R.id.listview);
        // Club Far Away (1.9 km) and Marche Jean-Talon (2.8 km) are sent but farther than 300 m.
        assertEquals("Cafe Olimpico;Bar Waverly;Parc Lahaie;", names(list));
        assertEquals(View.GONE, checkIn.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, checkIn.findViewById(R.id.no_gps_layout).getVisibility());

        EditText search = checkIn.findViewById(R.id.checkin_search_et);
        // Upper-case "WAV" still keeps Bar Waverly, so the filter ignores case and matches inside
        // the name.
        search.setText("WAV");
        assertEquals("Bar Waverly;", names(list));
        // Clearing the box must bring back the full list in its nearest-first order.
        search.setText("");
        assertEquals("Cafe Olimpico;Bar Waverly;Parc Lahaie;", names(list));

        // Row 1 is the second-nearest place. Clicking its full_layout must open the home screen
        // and leave that place, id place-bar, in the static mGooglePlace.
        list.getChildAt(1).findViewById(R.id.full_layout).performClick();
        started(checkIn, HomeActivity.class);
        assertEquals("place-bar", CheckInActivity.mGooglePlace.getId());
    }

    @Test
    public void nothingNearShowsNoData() {
        signIn("alice");
        // At this point none of the served places lies within the radius, so the list is empty and
        // the no-data text shows.
        location(true, 45.60, -73.70);
        CheckInActivity checkIn = open();
        assertEquals(0, ((ListView) checkIn.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void locationOffBannerDismissesForTwoSeconds() {
        signIn("alice");
        location(false, 0, 0);
        // start is used rather than open because this test needs only the banner, not a loaded
        // list.
        CheckInActivity checkIn = start(CheckInActivity.class);
        View banner = checkIn.findViewById(R.id.no_gps_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        checkIn.findViewById(R.id.dialoggon).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Advances the main looper clock by 2000 ms, after which the dismissed banner must be
        // visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void linksToProfileMatchesAndHome() {
        User alice = signIn("alice");
        locationHere();
        CheckInActivity checkIn = open();
        checkIn.findViewById(R.id.img_userprofile).performClick();
        Intent profile = started(checkIn, ProfileActivity.class);
        // The profile extra carries the user as a string, so the check is that it contains the
        // signed-in user's id.
        assertTrue(profile.getStringExtra("user").contains(alice.getId()));
        checkIn.findViewById(R.id.chatuser).performClick();
        started(checkIn, ChatUserActivity.class);
        // Back does not return to an earlier screen here. It starts an intent in the home
        // category, which leaves to the launcher.
        checkIn.onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(checkIn).getNextStartedActivity().getCategories().iterator().next());
    }
}
