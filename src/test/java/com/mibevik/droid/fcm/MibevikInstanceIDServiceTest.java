/*
 * Delivers a token-refresh event to MibevikInstanceIDService by building the service with an
 * intent that carries the new token and starting it once. When signed out, the token is only
 * stored in Persistance. When signed in, the access token must change while the user id and the
 * server record stay the same.
 */
package com.mibevik.droid.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.mibevik.droid.Harness;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.Persistance;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 14: a new push token is stored and, when signed in, traded for a new access token. */
public class MibevikInstanceIDServiceTest extends Harness {

    private void newPushToken(String token) {
        // create then startCommand runs the service once for this single event.
        Robolectric.buildService(MibevikInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", token)).create().startCommand(0, 1);
    }

    @Test
    public void signedOutOnlyStoresThePushToken() {
        newPushToken("push-1");
        assertEquals("push-1", Persistance.INSTANCE.getGcm());
        assertEquals("", Persistance.INSTANCE.getAccessToken());
    }

    @Test
    public void signedInRefreshesTheAccessToken() {
        String userId = signIn("alice").getId();
        String old = Persistance.INSTANCE.getAccessToken();
        newPushToken("push-2");
        assertEquals("push-2", Persistance.INSTANCE.getGcm());
        // Only inequality is checked, because the new access token's value comes from the server.
        assertNotEquals(old, Persistance.INSTANCE.getAccessToken());
        assertEquals(userId, Persistance.INSTANCE.getUserId());
        // The same user can still be fetched from the server after the refresh.
        assertEquals("Alice", DataController.INSTANCE.getUser(userId).toBlocking().first().getData().getFirstName());
    }
}
