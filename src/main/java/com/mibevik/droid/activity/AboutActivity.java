/*
 * Shows the about layout; back_press takes a View so a view's click can call it, and it returns
 * just as the system back button would.
 */
package com.mibevik.droid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mibevik.droid.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    public void back_press(View v) {
        onBackPressed();
    }
}
