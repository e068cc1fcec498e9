/*
 * Runs ChatUserActivity against the local server. The first test builds a match for alice at a bar
 * and then another at a cafe. It expects the live list to hold Bob with the place name, the past
 * toggle to show Carol, a tap to open ChatViewActivity with Bob's id, and a confirmed long press
 * to empty the list. The second expects back to start CheckInActivity and finish the screen.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: matches split into live (matched where the user is checked in now) and past. */
public class ChatUserActivityTest extends Harness {

    /** account and the signed-in user wink at each other while both are checked in at placeId. */
    private User match(String account, String me, String placeId) {
        // Each checkin and wink acts as whoever signed in last, so me checks in, then account
        // checks in and winks at me, and finally me winks back and stays signed in.
        User other = signIn(account);
        String meId = signIn(me).getId();
        DataController.INSTANCE.checkin(placeId).toBlocking().first();
        signIn(account);
        DataController.INSTANCE.checkin(placeId).toBlocking().first();
        DataController.INSTANCE.wink(meId).toBlocking().first();
        signIn(me);
        DataController.INSTANCE.wink(other.getId()).toBlocking().first();
        return other;
    }

    @Test
    public void liveAndPastMatchesThenUnmatch() {
        // Alice checks in at place-bar here and at place-cafe in the next match, so her current
        // place is the cafe and Carol's match is the past one.
        match("carol", "alice", "place-bar");
        User bob = match("bob", "alice", "place-cafe");
        ChatUserActivity matches = start(ChatUserActivity.class);
        ListView list = matches.findViewById(R.id.listview_live);
        // Rows come from a server answer, so the test waits for them instead of asserting at once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("Bob, "));
        // The place name is awaited separately from the row count, on the same row view.
        waitFor(() -> "Cafe Olimpico".equals(((TextView) row.findViewById(R.id.location)).getText().toString()));

        matches.findViewById(R.id.pastToggler).performClick();
        assertEquals("Carol", ((User) list.getAdapter().getItem(0)).getFirstName());
        assertEquals(1, list.getAdapter().getCount());
        matches.findViewById(R.id.liveToggler).performClick();

        // The row is built by the adapter but never attached to the list; clicking it still runs
        // the listeners the adapter set on it.
        row.findViewById(R.id.full_layout).performClick();
        assertEquals(bob.getId(), started(matches, ChatViewActivity.class).getStringExtra("id"));

        row.findViewById(R.id.full_layout).performLongClick();
        // The confirmation is the support library's AlertDialog, so the cast uses that class.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void backAsTaskRootGoesToCheckIn() {
        signIn("alice");
        ChatUserActivity matches = start(ChatUserActivity.class);
        matches.onBackPressed();
        started(matches, CheckInActivity.class);
        assertTrue(matches.isFinishing());
    }
}
