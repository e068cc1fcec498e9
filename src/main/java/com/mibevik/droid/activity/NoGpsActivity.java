/*
 * Shows a screen asking for location to be turned on, with a button that opens the system location
 * settings. On each resume, such as coming back from settings, a fresh GPSTracker is checked. If
 * it can get a location, CheckInActivity starts and this screen finishes.
 */
package com.mibevik.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.mibevik.droid.R;
import com.mibevik.droid.utils.GPSTracker;

public class NoGpsActivity extends BaseActivity {


    GPSTracker mGpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_gps);
        mGpsTracker = new GPSTracker(this);


        if(mGpsTracker.canGetLocation()){

        }

    }



    public void settinggps(View v){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }


    @Override
    public void onResume() {


        super.onResume();

        try{

            mGpsTracker = new GPSTracker(this);

            if(mGpsTracker.canGetLocation()) {
                Intent i = new Intent(NoGpsActivity.this,CheckInActivity.class);
                startActivity(i);
                // Finishing keeps back navigation from returning here. Any exception during the
                // check is ignored, and the screen stays as it is.
                finish();
            }



        }catch (Exception e){

        }



    }
}
