/*
 * Feeds MibevikMessageService a messaging intent with chatId, title and body, then inspects the
 * shadow NotificationManager. Each chat gets a notification keyed by the chat id's hashCode. Its
 * tap intent targets SplashActivity with the chatId, which the launcher routes to the chat. No
 * notification is posted for the chat currently open or when push is disabled in Store_pref.
 */
package com.mibevik.droid.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mibevik.droid.Harness;
import com.mibevik.droid.activity.SplashActivity;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.utils.Store_pref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 13: a pushed chat message becomes a notification that opens the chat through the launcher. */
public class MibevikMessageServiceTest extends Harness {

    private NotificationManager push(String chatId) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("chatId", chatId).putExtra("title", "Bob").putExtra("body", "hi");
        Robolectric.buildService(MibevikMessageService.class, message).create().startCommand(0, 1);
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void postsANotificationThatOpensTheLauncherWithTheChat() {
        // The notification id is chatId.hashCode(), so each chat has its own slot, and a later
        // message for the same chat replaces the earlier one.
        Notification notification = shadowOf(push("bob-id")).getNotification("bob-id".hashCode());
        assertEquals("Bob", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("bob-id", tap.getStringExtra("chatId"));
        // A second chat gets its own notification carrying its own chatId.
        Notification other = shadowOf(push("carol-id")).getNotification("carol-id".hashCode());
        assertEquals("carol-id", shadowOf(other.contentIntent).getSavedIntent().getStringExtra("chatId"));
    }

    @Test
    public void noneForTheOpenChatNorWithPushOff() {
        // Marking the chat as open in Persistance must suppress its notification.
        Persistance.INSTANCE.setCurrentChatId("bob-id");
        assertEquals(0, shadowOf(push("bob-id")).size());
        // Clearing the open chat but turning push off in Store_pref must also post nothing.
        Persistance.INSTANCE.setCurrentChatId("");
        new Store_pref(app).setGCMEnable(false);
        assertEquals(0, shadowOf(push("bob-id")).size());
    }
}
