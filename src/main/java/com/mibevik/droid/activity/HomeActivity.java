/*
 * The check-in request runs on the io scheduler and its answer is handled on the main thread.
 * There users and winked are replaced and a fresh UsersAdapter is set on the pager, with tv_nodata
 * shown when no users came back. UsersAdapter reads the outer users list directly. Each page's
 * click opens ProfileActivity with the user serialised by Gson and a wink flag taken from
 * isWinked. No adapter is set until the answer arrives, and on failure none is set at all.
 */
package com.mibevik.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.GooglePlace;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.MibevikPageTransformer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Checks the user in at the place chosen in CheckInActivity (its static mGooglePlace) and shows
 * the users checked in there.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    public static boolean ISCHAT = false;

    ViewPager viewPager;
    TextView tv_nodata;
    /**
     * Replaced as a whole by the check-in answer rather than filled in; UsersAdapter reads this
     * field on every call.
     */
    List<User> users = new ArrayList<>();
    List<User> winked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Relies on CheckInActivity having set its static mGooglePlace before starting this
        // screen; if it is null, the next line throws.
        GooglePlace place = CheckInActivity.mGooglePlace;
        ((TextView) findViewById(R.id.title_bold)).setText(place.getName());
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false, new MibevikPageTransformer());

        // Dismissed in both the success and the error callback below.
        progressDialog.show();
        DataController.INSTANCE.checkin(place.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressDialog.dismiss();
                    users = response.getData().getUsers();
                    winked = response.getData().getWinked();
                    // The adapter is built after both lists are replaced, so getCount and isWinked
                    // see the answer rather than the empty starting lists.
                    viewPager.setAdapter(new UsersAdapter(this));
                    tv_nodata.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    Log.e(TAG, "check-in failed", throwable);
                    progressDialog.dismiss();
                    ShowToast(getString(R.string.checkin_failed));
                });
    }

    /**
     * Compares ids with equals, so a user counts as winked when any entry in winked has the same
     * id, whichever object holds it; each call is one pass over winked.
     */
    boolean isWinked(User user) {
        for (User w : winked) {
            if (w.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    public void back_press(View v) {
        onBackPressed();
    }

    public void chatuser(View v) {
        startActivity(new Intent(this, ChatUserActivity.class));
    }

    public void settings(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private class UsersAdapter extends PagerAdapter {
        private final LayoutInflater inflater;

        UsersAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The page count follows the users field at the moment of each call.
            return users.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            User user = users.get(position);
            View itemView = inflater.inflate(R.layout.single_home_user_round, container, false);
            // If the dob fails to parse, getAge throws before setText runs, so the name keeps the
            // layout's text and the page is still shown.
            try {
                ((TextView) itemView.findViewById(R.id.name)).setText(user.getFirstName() + ", " + getAge(user.getDob()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The photo loads only when the pictures list is non-empty, from getProfilePicture's
            // URL, and upload_image is shown if the load fails; otherwise the layout's image
            // stays.
            if (user.getPictures() != null && !user.getPictures().isEmpty()) {
                Glide.with(HomeActivity.this).load(user.getProfilePicture().getUrl())
                        .error(R.drawable.upload_image).into((ImageView) itemView.findViewById(R.id.user_img));
            }
            // ismatch is always false from this screen, and iswink is computed when the page is
            // tapped, from whatever winked holds then.
            itemView.setOnClickListener(view -> startActivity(new Intent(HomeActivity.this, ProfileActivity.class)
                    .putExtra("user", mGson.toJson(user))
                    .putExtra("ismatch", false)
                    .putExtra("iswink", isWinked(user))));
            // The view must be added to the container and returned as the key, because
            // isViewFromObject compares the two by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }
    }
}
