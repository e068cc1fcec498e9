/*
 * Settings screen: a switch for push notifications, logout with confirmation, and buttons that
 * open the about, share, web-page, mail, delete-account and edit-profile flows. Each handler takes
 * a View so it can serve as a click handler. The switch state is kept in mStore_pref. Logout calls
 * the checkout endpoint off the main thread; on success or on error it clears the access token and
 * restarts at SignupActivity in a fresh task.
 */
package com.mibevik.droid.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;

import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.Persistance;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

    SwitchCompat pushonoff;
    private static String stUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_setting);
        pushonoff = (SwitchCompat) findViewById(R.id.pushonoff);
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not write the value back.
        pushonoff.setChecked(mStore_pref.getGCMEnable());

        // Each toggle saves the new state at once; there is no separate save step.
        pushonoff.setOnCheckedChangeListener((compoundButton, isChecked) -> mStore_pref.setGCMEnable(isChecked));
    }

    public void logout(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(R.string.sure_logout);

        // set dialog message
        alertDialogBuilder.setMessage(R.string.logout_yes).setCancelable(false).setPositiveButton(R.string.yes, (dialog, id) -> {
            // Shown before the request and dismissed in both the success and error callbacks.
            progressDialog.show();
            DataController.INSTANCE.checkout().subscribeOn(
                    Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Clears the stored token so the app no longer holds a session.
                        Persistance.INSTANCE.setAccessToken("");

                        progressDialog.dismiss();

                        Intent intent = new Intent(SettingActivity.this, SignupActivity.class);
                        // CLEAR_TASK with NEW_TASK drops every activity in the task, so back
                        // cannot return to signed-in screens; finish also closes this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }, err -> {
                        // The error path repeats the success path, so the user is signed out
                        // locally even when the server call fails.
                        Persistance.INSTANCE.setAccessToken("");
                        progressDialog.dismiss();

                        Intent intent = new Intent(SettingActivity.this, SignupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    });
        }).setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void back_press(View v) {
        onBackPressed();
    }

    public void about_activity(View v) {
        Intent about_activity = new Intent(this, AboutActivity.class);
        startActivity(about_activity);
    }

    public void share(View v) {

        String urlToShare = "https://play.google.com/store/apps/details?id=com.mibevik.droid";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
        sendIntent.setType("text/plain");
        // Sends the store link as plain text through a system chooser titled "Share Via".
        startActivity(Intent.createChooser(sendIntent, "Share Via"));

    }

    public void privacy(View v) {
        Intent intent = new Intent(this, HtmlActivity.class);
        // HtmlActivity gets the page address and screen title under its own keys; privacy,
        // terms_service and support differ only in these two values.
        intent.putExtra(HtmlActivity.URL_KEY, "https://app.example/privacy.php");
        intent.putExtra(HtmlActivity.TITLE_KEY, getString(R.string.privacy_policies));
        startActivity(intent);
    }

    public void terms_service(View v) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra(HtmlActivity.URL_KEY, "https://app.example/term.php");
        intent.putExtra(HtmlActivity.TITLE_KEY, getString(R.string.terms_of_service));
        startActivity(intent);
    }

    public void support(View v) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra(HtmlActivity.URL_KEY, "https://app.example/faq.php");
        intent.putExtra(HtmlActivity.TITLE_KEY, getString(R.string.faq));
        startActivity(intent);
    }

    public void deleteaccount(View v) {
        // Confirmation dialog that cannot be dismissed by tapping outside or pressing back; "No"
        // cancels it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        // set title
        alertDialogBuilder.setTitle("Are you sure want to Delete your account?");

        // set dialog message
        alertDialogBuilder
                .setMessage("It will delete all data of your account !")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        (dialog, id) -> {
                        })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    public void contactus(View v) {
        try {
            // ACTION_VIEW with a mailto URI opens a mail app with the recipient and subject filled
            // in.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("mailto:contact@mail.example?subject=" + "Contact about Mibevik");
            intent.setData(data);
            startActivity(intent);
            // Closes the settings screen once the mail app has been started; any exception from
            // startActivity, such as no app for mailto, is caught and ignored.
            finish();
        } catch (Exception e) {
        }

    }

    public void clickProfile(View v) {
        // Opens the profile editor with the boolean extra "fromSettings" set to true.
        startActivity(new Intent(SettingActivity.this, EditProfileActivity.class).putExtra("fromSettings", true));
    }
}
