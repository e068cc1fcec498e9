/*
 * Runs ChatViewActivity against the local server. The first test seeds one message each way
 * between alice and bob, posts a notification under bob's id hash, and opens the chat as alice. It
 * expects the notification cleared, the current chat id recorded and the history split left and
 * right. It then expects a trimmed message sent over the socket but added only on the UI thread,
 * the id cleared on pause and a new intent switching to carol. The second expects an unknown id to
 * log an error and let taps start nothing; the third expects a missing id to finish the screen,
 * and it checks the getday labels.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.Message;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.datamodels.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Job 9: the chat with one user, its history, sending, and live messages over socket.io. */
public class ChatViewActivityTest extends Harness {

    @Test
    public void historySendAndLiveMessages() throws InterruptedException {
        // Carol is signed in only so she exists as the second partner for the new-intent step at
        // the end.
        User carol = signIn("carol");
        User alice = signIn("alice");
        User bob = signIn("bob");
        // Sent by bob to alice, so from alice's side it is the other party's message and appears
        // on the left.
        DataController.INSTANCE.postMessage(alice.getId(), "hi Alice").toBlocking().first();
        signIn("alice");
        DataController.INSTANCE.postMessage(bob.getId(), "hi Bob").toBlocking().first();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under bob's id hash code, the notification that opening bob's chat is expected to
        // cancel.
        notifications.notify(bob.getId().hashCode(), new Notification());

        ActivityController<ChatViewActivity> controller = Robolectric.buildActivity(ChatViewActivity.class,
                new Intent(app, ChatViewActivity.class).putExtra("id", bob.getId())).setup();
        ChatViewActivity chat = controller.get();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(bob.getId(), Persistance.INSTANCE.getCurrentChatId());
        StickyListHeadersListView list = chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(((TextView) chat.findViewById(R.id.tv_username)).getText().toString().startsWith("Bob, "));
        View theirs = list.getAdapter().getView(0, null, list.getWrappedList());
        View mine = list.getAdapter().getView(1, null, list.getWrappedList());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.chat_viewl).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.chat_viewr).getVisibility());
        assertEquals("hi Alice", ((TextView) theirs.findViewById(R.id.message_tvl)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.chat_viewr).getVisibility());
        assertEquals("hi Bob", ((TextView) mine.findViewById(R.id.message_tvr)).getText().toString());
        // Only the length of the time label, eight characters, is checked, so the result does not
        // depend on when the test runs.
        assertEquals(8, ((TextView) mine.findViewById(R.id.timer)).getText().length());

        // Sending waits until the SOCKET log shows the identified step, so the message goes over a
        // ready connection.
        waitFor(() -> ShadowLog.getLogsForTag("SOCKET").stream().anyMatch(log -> log.msg.startsWith("identified")));
        ((EditText) chat.findViewById(R.id.comment_et)).setText("  how are you? ");
        chat.findViewById(R.id.send).performClick();
        // Polls the SOCKET log for up to about ten seconds without idling the looper, so
        // main-thread posts stay queued; the following 200 ms sleep lets any change made off the
        // UI thread show up in messagesList before the size check.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("SOCKET").stream().noneMatch(log -> log.msg.contains("how are you?")); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals("the list changes on the UI thread only", 2, chat.messagesList.size());
        // Idling the looper runs the queued update and produces the third row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        List<Message> saved = DataController.INSTANCE.getMessages(bob.getId()).toBlocking().first();
        // The saved text is expected without the spaces that surrounded it in the field.
        assertEquals("how are you?", saved.get(2).getMessage());

        controller.pause();
        // Pausing leaves the empty string, not null, as the current chat id.
        assertEquals("", Persistance.INSTANCE.getCurrentChatId());
        controller.newIntent(new Intent(app, ChatViewActivity.class).putExtra("id", carol.getId())).resume();
        assertEquals(carol.getId(), Persistance.INSTANCE.getCurrentChatId());
        waitFor(() -> ((TextView) chat.findViewById(R.id.tv_username)).getText().toString().startsWith("Carol, "));
    }

    @Test
    public void aUserThatFailsToLoadBreaksNothing() {
        signIn("alice");
        // The id names no user, so loading the chat partner fails.
        ChatViewActivity chat = start(ChatViewActivity.class, new Intent(app, ChatViewActivity.class).putExtra("id", "gone"));
        waitFor(() -> ShadowLog.getLogsForTag("ChatViewActivity").stream().anyMatch(log -> log.msg.startsWith("error fetching")));
        // Neither tap may start an activity while no user has loaded.
        chat.findViewById(R.id.user_img).performClick();
        chat.findViewById(R.id.send).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void withoutAChatItClosesAndDayLabels() {
        // Without an id extra the screen is already finishing once setup returns.
        ChatViewActivity chat = start(ChatViewActivity.class);
        assertTrue(chat.isFinishing());
        assertEquals("Today", chat.getday(System.currentTimeMillis()));
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DATE, -10);
        // A day ten days back is labelled with the dd-MMM-yyyy date in the default locale, while
        // the current time gives Today.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(tenDaysAgo.getTime()), chat.getday(tenDaysAgo.getTimeInMillis()));
    }
}
