/*
 * Picks the first screen and finishes at once, so this screen is not left on the back stack. The
 * checks run in order, and an empty access token wins over a chatId extra, so a notification
 * opened while signed out leads to sign-up. The chatId value is passed on as the id extra.
 * Location is tested by building a GPSTracker, whose constructor also requests location updates.
 */
package com.mibevik.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mibevik.droid.R;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.utils.GPSTracker;

/**
 * Launcher: signed out -> sign-up; opened from a chat notification -> that chat; no location ->
 * NoGpsActivity; else the nearby places.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent next;
        if (Persistance.INSTANCE.getAccessToken().isEmpty()) {
            next = new Intent(this, SignupActivity.class);
        } else if (getIntent().hasExtra("chatId")) {
            next = new Intent(this, ChatViewActivity.class).putExtra("id", getIntent().getStringExtra("chatId"));
        } else if (!new GPSTracker(this).canGetLocation()) {
            next = new Intent(this, NoGpsActivity.class);
        } else {
            next = new Intent(this, CheckInActivity.class);
        }
        startActivity(next);
        finish();
    }
}
