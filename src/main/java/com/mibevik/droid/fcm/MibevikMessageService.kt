package com.mibevik.droid.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mibevik.droid.R
import com.mibevik.droid.activity.SplashActivity
import com.mibevik.droid.controller.Persistance
import com.mibevik.droid.utils.Store_pref

class MibevikMessageService : FirebaseMessagingService() {

    /**
     * Called when message is received.

     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        try {
            // A message without "chatId" is still shown unless Persistance.currentChatId is also
            // null.
            val chatId = message.data?.get("chatId");

            // No notification for the chat that is currently open, nor while push is switched off
            if(message.notification != null && Persistance.currentChatId != chatId && Store_pref(this).getGCMEnable()) {
                sendNotification(message.notification?.title ?: "", message.notification?.body ?: "", chatId)
            }
            Log.i("MibevikMessageService", "got a message")

        }catch (e: Exception) {
            Log.e("MibevikMessageService", "Couldn't process notification")
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.

     * @param title notification title.
     * @param body notification text.
     * @param chatId chat to open when the notification is tapped, if any.
     */
    private fun sendNotification(title: String, body: String, chatId: String?) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        if(chatId != null) {
            intent.putExtra("chatId", chatId)
        }

        // FLAG_ONE_SHOT lets this intent be sent only once. One request code per chat, so each
        // chat's notification keeps its own extras.
        val pendingIntent = PendingIntent.getActivity(this, chatId?.hashCode() ?: 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(resources.getColor(R.color.red_accent))
                .setSound(defaultSoundUri)

        // Without a chatId the notification has no tap action.
        if(chatId != null) {
            notificationBuilder.setContentIntent(pendingIntent)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // One ID per chat, so a newer message replaces that chat's earlier notification. Without a
        // chatId, messages with the same title replace each other.
        notificationManager.notify(chatId?.hashCode() ?: title.hashCode(), notificationBuilder.build())
    }


}
