/*
 * onCreate builds the preference store, a Gson instance and the progress dialog, then reads the
 * stored user, so a subclass must call super.onCreate before it touches mStore_pref, mGson,
 * progressDialog or mUser. HomeActivity and SignupActivity show and dismiss progressDialog around
 * their network calls. getAge turns a dob string into whole years, and requestLocationPermission
 * tags its request with REQUEST_LOCATION.
 */
package com.mibevik.droid.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mibevik.droid.R;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.Store_pref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Parent of the signed-in screens: stored preferences, the signed-in user, a progress dialog and
 * toasts.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code sent with the location permission request; a subclass compares it in
     * onRequestPermissionsResult to recognise that answer.
     */
    public static final int REQUEST_LOCATION = 124;

    Store_pref mStore_pref;
    Gson mGson;
    ProgressDialog progressDialog;
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStore_pref = new Store_pref(this);
        mGson = new Gson();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // mUser is read once here; nothing in this class reads Store_pref again later.
        mUser = mStore_pref.getUser();
    }

    public void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void ShowToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Whole years from the date part of dob (such as 1990-05-15T00:00:00.000Z) to today.
     */
    String getAge(String dob) throws ParseException {
        Calendar birth = Calendar.getInstance();
        // Only the leading yyyy-MM-dd is read, because SimpleDateFormat.parse(String) stops at the
        // first unparsed character, so any time part is ignored; a string that does not start with
        // a date throws ParseException.
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dob));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when the birthday has not come yet this year: birth month 5 day 15 and
        // today month 5 day 14 give the year difference minus one, while day 15 or later keeps it.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * Asks for the location permission when it is not granted yet; the answer reaches the
     * activity's onRequestPermissionsResult.
     */
    public void requestLocationPermission(Activity activity) {
        // Only the fine permission is checked; when it is missing, fine and coarse are asked for
        // together, and when it is granted nothing is called, so no result arrives.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
