// Plain stand-in for Firebase Cloud Messaging's service (push services are not rebuilt). The push
// service delivers a message by starting this service with an intent: the extras "title" and
// "body" make the notification, every other string extra is data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("title") && !key.equals("body")) {
                data.put(key, extras.getString(key));
            }
        }
        RemoteMessage.Notification notification = extras.containsKey("title") || extras.containsKey("body")
                ? new RemoteMessage.Notification(extras.getString("title"), extras.getString("body")) : null;
        onMessageReceived(new RemoteMessage(data, notification));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
