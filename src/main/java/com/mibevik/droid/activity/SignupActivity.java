/*
 * signin hands a callback to SignInService, and a successful sign-in passes its token to login.
 * login runs DataController.login on the io scheduler and handles the answer on the main thread.
 * It stores the returned user through Store_pref, uses the new-install flag in Persistance to pick
 * the next screen, and finishes this one so back does not return here. A cancellation or a login
 * error only shows a toast and leaves the user on this screen to try again.
 */
package com.mibevik.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.signin.SignInService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sign-in: the sign-in service's token is traded for an access token. The first sign-in goes on
 * to the profile editor, later ones to the nearby places.
 */
public class SignupActivity extends BaseActivity {

    private static final String TAG = SignupActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    public void signin(View v) {
        SignInService.signIn(new SignInService.Callback() {
            @Override
            public void onSuccess(String token) {
                login(token);
            }

            @Override
            public void onCancel() {
                ShowToast(getString(R.string.signin_cancelled));
            }
        });
    }

    private void login(String token) {
        progressDialog.show();
        DataController.INSTANCE.login(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressDialog.dismiss();
                    // Stored before the next screen starts, because that screen's
                    // BaseActivity.onCreate reads the user from Store_pref.
                    mStore_pref.setUser(response.getData());
                    Intent next;
                    if (Persistance.INSTANCE.isNewInstall()) {
                        // Cleared only after a successful login, so a failed attempt still leads
                        // to the profile editor next time, and later logins go to CheckInActivity.
                        Persistance.INSTANCE.setNewInstall(false);
                        next = new Intent(this, EditProfileActivity.class);
                    } else {
                        next = new Intent(this, CheckInActivity.class);
                    }
                    startActivity(next);
                    finish();
                }, throwable -> {
                    Log.e(TAG, "login failed", throwable);
                    progressDialog.dismiss();
                    ShowToast(getString(R.string.login_failed));
                });
    }
}
