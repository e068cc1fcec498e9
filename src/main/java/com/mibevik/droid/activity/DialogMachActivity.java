/*
 * Shows a match dialog for a user passed as JSON in the user extra, with their first name, their
 * age and their profile picture. Tapping the picture opens ProfileActivity as a match. The message
 * button opens ChatViewActivity for that user's id and closes the dialog. getAge turns a
 * yyyy-MM-dd birth date into whole years.
 */
package com.mibevik.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mibevik.droid.R;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.Store_pref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogMachActivity extends Activity {


    ImageView user_img2, btn_msg, btn_close;
    private static final String TAG = DialogMachActivity.class.getSimpleName();

    User user;
    Gson mGson;
    Store_pref mStore_pref;
    TextView txt_match_wth;
    Typeface normalFont;
    Typeface mibevikFont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        mStore_pref = new Store_pref(this);
        mGson = new Gson();
        txt_match_wth = (TextView) findViewById(R.id.username);
        mibevikFont = Typeface.createFromAsset(getAssets(), "UrbanJungleDEMO.ttf");
        normalFont = Typeface.createFromAsset(getAssets(), "Gabriola.ttf");
        user_img2 = (ImageView) findViewById(R.id.user_img2);
        btn_msg = (ImageView) findViewById(R.id.btn_msg);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        // Without the extra, user stays null: the name and picture are not filled in, and the
        // picture and message buttons do nothing.
        if (getIntent().hasExtra("user")) {
            user = mGson.fromJson(getIntent().getStringExtra("user"), User.class);
            updateUi();
        }


        user_img2.setOnClickListener(view -> {
            if (user == null) return;
            Intent i = new Intent(DialogMachActivity.this, ProfileActivity.class);
            i.putExtra("ismatch", true);
            i.putExtra("from", "dialog1");
            // Forwards the original JSON string rather than re-serializing user. It also sets the
            // static HomeActivity.ISCHAT flag before ProfileActivity starts.
            i.putExtra("user", getIntent().getExtras().getString("user"));
            HomeActivity.ISCHAT = true;
            startActivity(i);
        });

        btn_msg.setOnClickListener(view -> {
            if (user == null) return;
            Intent chat = new Intent(DialogMachActivity.this, ChatViewActivity.class);
            Log.d("ul", "place id: " + user.getLocation_place_id());
            Log.d("ul", "place name: " + user.getLocation_name());
            chat.putExtra("id", user.getId());
            startActivity(chat);
            // Finishing means the dialog does not come back when the user leaves the chat.
            finish();
        });

        btn_close.setOnClickListener(view -> {
            onBackPressed();
            finish();
        });

    }


    public void updateUi() {
        try {
            // If the birth date does not parse, getAge throws before setText runs, so the name
            // text stays unset.
            txt_match_wth.setText(user.getFirstName() + ", " + getAge(user.getDob()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The picture is loaded only when the user has pictures; a failed load shows the
        // upload_image drawable instead.
        if (user.getPictures().size() > 0) {
            Glide.with(this).load(user.getProfilePicture().getUrl()).error(R.drawable.upload_image).into(user_img2);
        }
    }


    public void back_press(View v) {
        onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent i){
        super.onNewIntent(i);
        if (i.hasExtra("msg")) {
            String msg = i.getStringExtra("msg");
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    String getAge(String input_date) throws ParseException {
        int year, day, month;
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        // Throws ParseException for any text that is not in yyyy-MM-dd form.
        Date dt1 = dff.parse(input_date);

        // getYear counts from 1900, and getMonth is zero-based like Calendar.MONTH, so month can
        // be compared directly with today's month below.
        year = dt1.getYear();
        day = dt1.getDate();
        month = dt1.getMonth();

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        // dob holds the small year from getYear, for example 90, so this difference is 1900 larger
        // than the real age until the subtraction below.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // One year comes off when this year's birthday has not yet been reached.
        if (today.get(Calendar.MONTH) < month || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }

        // Date.getYear() counts from 1900, so the raw difference is offset by 1900
        age -= 1900;
        // A birth date later than today would give a negative age, which is shown as 0.
        if (age < 0)
            age = 0;

        return String.valueOf(age);
    }

}
