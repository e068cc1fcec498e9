/*
 * Saves each new Firebase instance ID token to Persistance.gcm before anything else. Then, only if
 * an access token is stored, it asks DataController to refresh that access token. The outcome of
 * the refresh is only logged.
 */
package com.mibevik.droid.fcm

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.mibevik.droid.controller.DataController
import com.mibevik.droid.controller.Persistance

class MibevikInstanceIDService : FirebaseInstanceIdService() {

    /**
     * Stores the new FCM token and, when a user is logged in, refreshes the access token with it.
     */
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        // The token is read from the FirebaseInstanceId singleton, and the !! makes a null token
        // throw here.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        Log.d("MibevikInstanceIDService", "Refreshed token")

        Persistance.gcm = refreshedToken

        // A blank access token means there is no session to update, so only the FCM token is
        // stored.
        if(Persistance.accessToken.isNotBlank()) {
            DataController.refreshToken()
                    .subscribe(
                            {
                                Log.d("MibevikInstanceIDService", "Refreshed access token with new gcm token")
                            },
                            {
                                e -> Log.e("MibevikInstanceIDService", "Could not refresh access token with new gcm token", e)
                            })
        }

    }
}
