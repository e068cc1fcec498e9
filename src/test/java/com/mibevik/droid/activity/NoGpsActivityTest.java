/*
 * Runs the no-location screen through an ActivityController so the test can pause and resume it.
 * With location off, the screen stays open and its button opens the system location settings. Once
 * location is on, a resume must start check-in and finish the screen.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 3: without location the screen leads to the settings and goes on once location is on. */
public class NoGpsActivityTest extends Harness {

    @Test
    public void settingsThenCheckInOnceLocationIsOn() {
        signIn("alice");
        location(false, 0, 0);
        // setup runs create, start and resume, and keeping the controller allows the later pause
        // and resume.
        ActivityController<NoGpsActivity> controller = Robolectric.buildActivity(NoGpsActivity.class).setup();
        NoGpsActivity noGps = controller.get();
        assertFalse(noGps.isFinishing());

        noGps.findViewById(R.id.settinggps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(noGps).getNextStartedActivity().getAction());

        locationHere();
        // The pause and resume stand in for the user coming back from the settings screen, which
        // is when location is checked again.
        controller.pause().resume();
        started(noGps, CheckInActivity.class);
        assertTrue(noGps.isFinishing());
    }
}
