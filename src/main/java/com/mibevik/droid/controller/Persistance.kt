/*
 * Keeps the app's session values in a private SharedPreferences file named "com.mibevik.droid".
 * init must run before any property is used, because reading or writing one first throws
 * UninitializedPropertyAccessException on the lateinit preferences. Each public property forwards
 * to a private extension property whose PreferenceFieldBinder reads or writes one key.
 */
package com.mibevik.droid.controller

import android.content.Context
import android.content.SharedPreferences
import com.marcinmoskala.kotlinpreferences.PreferenceFieldBinder

object Persistance {

    private lateinit var preferences: SharedPreferences


    fun init(context: Context) {
        // MODE_PRIVATE limits the file to this app, and calling init again just swaps in the same
        // file's handle.
        preferences = context.getSharedPreferences("com.mibevik.droid", Context.MODE_PRIVATE)
    }

    /**
     * When a key is missing, the string fields return "" and isNewInstall returns true.
     */
    private var SharedPreferences.accessToken by PreferenceFieldBinder(String::class, "", "key::accessToken")
    private var SharedPreferences.userId by PreferenceFieldBinder(String::class, "", "key::userId")
    /**
     * Unlike the other keys, this one has no "key::" prefix.
     */
    private var SharedPreferences.gcm by PreferenceFieldBinder(String::class, "", "gcm")
    private var SharedPreferences.currentChatId by PreferenceFieldBinder(String::class, "", "key::currentChatId")
    private var SharedPreferences.isNewInstall by PreferenceFieldBinder(Boolean::class, true, "key::isNewInstall")


    var accessToken: String
        get() = preferences.accessToken
        set(value) {
            preferences.accessToken = value
        }

    var userId: String
        get() = preferences.userId
        set(value) {
            preferences.userId = value
        }

    var gcm: String
        get() = preferences.gcm
        set(value) {
            preferences.gcm = value
        }

    var currentChatId: String
        get() = preferences.currentChatId
        set(value) {
            preferences.currentChatId = value
        }


    var isNewInstall: Boolean
        get() = preferences.isNewInstall
        set(value) {
            preferences.isNewInstall = value

        }


}
