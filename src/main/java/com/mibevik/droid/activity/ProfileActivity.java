/*
 * Shows another user's profile, which arrives as a JSON extra named "user", with a title of first
 * name and age, a swipeable pager of that user's pictures and a wink button. onCreate parses the
 * user and reads the "ismatch" and "iswink" flags, and only then calls init, because the pager
 * adapter reads otherUser's pictures. The isWink field is shared between toggleUserWink, which
 * picks the server call, and updateWinkImage, which picks the drawable. isWink changes only inside
 * a successful response callback.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.Profile_img;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.CirclePageIndicator;
import com.mibevik.droid.utils.MibevikPageTransformer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileActivity extends BaseActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    CustomPagerAdapter adapter;
    ImageView userimg;
    public int selected_position = 0;
    static File file1 = null;
    Boolean isEdit = false;
    Boolean isMatch = false;

    /**
     * Current wink state: starts from the "iswink" extra (false if absent) and flips only when a
     * wink or wink-out call succeeds.
     */
    Boolean isWink = false;

    int set_profile_position = 0;
    int deleteposition = 0;
    int updateposition = 0;
    /**
     * The profile being viewed; the adapter's getCount and instantiateItem read its picture list,
     * so it must be set before init runs.
     */
    User otherUser;

    long totalSize;
    ViewPager myviewpager;
    @BindView(R.id.title_bold)
    TextView titleBold;
    ImageView mImageViewWink;
    CirclePageIndicator mIndicator;

    Profile_img mtepProfile_img;
    ArrayList<Profile_img> profile_imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        profile_imgs = new ArrayList<>();
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mImageViewWink = (ImageView) findViewById(R.id.profile_image_weenk);
        // Parses the "user" extra into a User; every later step reads otherUser, so this has to
        // come first.
        otherUser = mGson.fromJson(intent.getStringExtra("user"), User.class);
        try {
            // Produces a title such as "Anna, 27"; if getAge throws ParseException on the date of
            // birth, the trace is printed and the title is left unset.
            titleBold.setText(otherUser.getFirstName() + ", " + getAge(otherUser.getDob()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (intent.hasExtra("ismatch")) {
            // hasExtra guards the read; without the extra isMatch stays false.
            isMatch = intent.getExtras().getBoolean("ismatch", false);
        }
        if(isMatch) {
            Log.d("in if condition", "ismatch is true");
            // INVISIBLE hides the button but keeps its layout space.
            mImageViewWink.setVisibility(View.INVISIBLE);
        } else {
            Log.d("in else condition", "ismatch is false");
        }
        if (intent.hasExtra("iswink")) {
            isWink = intent.getExtras().getBoolean("iswink", false);
        }

        // Sets the button image from the initial flag before any click can happen.
        updateWinkImage();

        mImageViewWink.setOnClickListener(view -> toggleUserWink(otherUser.getId()));

        // Runs last so otherUser is already available to the adapter.
        init();
    }

    public void init() {
        myviewpager = (ViewPager) findViewById(R.id.myviewpager);
        adapter = new CustomPagerAdapter(this);
        myviewpager.setAdapter(adapter);
        myviewpager.setPageTransformer(false, new MibevikPageTransformer());
        // Attached after setAdapter so the indicator can count the adapter's pages.
        mIndicator.setViewPager(myviewpager);

        userimg = (ImageView) findViewById(R.id.userimg);

        try {
            if (profile_imgs.size() > 0) {
                mtepProfile_img = profile_imgs.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void back_press(View v) {
        onBackPressed();
    }

    /**
     * Set the image for the wink button
     */
    public void updateWinkImage() {
        mImageViewWink.setImageResource(isWink ?
                R.drawable.profile_winked : R.drawable.profile_notwinked);
    }


    /**
     * Toggle the winked state of the user based on what they currently are
     *
     * @param winkedUserId id of the user
     */
    public void toggleUserWink(String winkedUserId) {
        // Chooses the call from the current state: winked leads to winkOut, not winked leads to
        // wink. A failed call leaves isWink and the image unchanged.
        if (isWink) {

            // Work runs on the io scheduler while callbacks come back on the main thread, where
            // they may update views and show toasts.
            DataController.INSTANCE.winkOut(winkedUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe((response) -> {
                        isWink = false;
                        updateWinkImage();
                    }, thr -> {
                        if (thr instanceof HttpException) {

                        }
                        if (thr instanceof IOException) {

                        }
                        // Failure only logs and shows a toast; the state is not touched.
                        Log.e(TAG, thr.getMessage(), thr);
                        ShowToast("Winkout user failed :( ");
                    });

        } else {

            DataController.INSTANCE.wink(winkedUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe((response) -> {
                        // When the server reports a match, DialogMachActivity is opened with the
                        // winked user's id and the user as JSON; the state still becomes winked
                        // afterwards.
                        if (response.getData().isMatched()) {
                            startActivity(new Intent(getApplicationContext(), DialogMachActivity.class)
                                    .putExtra("source_user_id",
                                            winkedUserId)
                                    .putExtra("user", mGson.toJson(otherUser)));
                        }
                        isWink = true;
                        updateWinkImage();
                    }, thr -> {
                        if (thr instanceof HttpException) {
                        }

                        if (thr instanceof IOException) {
                        }
                        Log.e(TAG, thr.getMessage(), thr);
                        ShowToast("Wink user failed :( ");
                    });
        }
    }

    /**
     * Supplies one page per picture of otherUser, each inflated from a round user-image layout.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return otherUser.getPictures().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with attachToRoot false and added to the container by hand below, so it is
            // attached exactly once.
            View itemView = mLayoutInflater.inflate(R.layout.single_home_user_round, container,
                    false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.user_img);

            try {
                // Glide fetches the picture URL asynchronously; any exception is printed and the
                // page is still added without an image.
                Glide.with(ProfileActivity.this).
                        load(otherUser.getPictures().get(position).getUrl()).
                        into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((LinearLayout) object);

        }
    }

}
