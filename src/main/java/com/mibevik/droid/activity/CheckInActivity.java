/*
 * Shows places near the device's location and lets the user pick one. On resume, after a
 * permission reply and on pull to refresh, updatePlaces gets coordinates from GPSTracker, requests
 * places through DataController on an io thread and passes the result to handleList on the main
 * thread. handleList keeps a sorted full copy of the places and a separate list for display, then
 * builds a ListAdapter over the display list. The search box narrows that list through filter.
 * Tapping a row stores the place in the static mGooglePlace and opens HomeActivity.
 */
package com.mibevik.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mibevik.droid.Global;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.GooglePlace;
import com.mibevik.droid.utils.GPSTracker;
import com.mibevik.droid.view.GradientImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckInActivity extends BaseActivity {

    ImageView mImageViewProfile;
    EditText mEditTextSearch;
    ListView listview;
    /**
     * Set to the tapped place just before HomeActivity starts; it is static, so other classes can
     * reach it without an intent extra.
     */
    public static GooglePlace mGooglePlace;
    TextView tv_title, tv_nodata;
    ListAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * venuesList is the list the adapter shows and filter rewrites; venuesListTemp keeps every
     * place from the last result, so a cleared search can restore them.
     */
    ArrayList<GooglePlace> venuesList, venuesListTemp;
    /**
     * Filled with the coordinates found in updatePlaces; it stays at 0,0 while no fix has been
     * got.
     */
    public static Location currentLoc;
    RelativeLayout no_gps_layout;

    /**
     * A zero latitude means there is no fix yet: updatePlaces asks GPSTracker only while it is
     * zero, and later calls reuse the stored pair.
     */
    double latitude = 0, longtitude = 0;
    GPSTracker mGps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // Runtime permission requests exist only from API 23 on; the reply arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission(CheckInActivity.this);
        }
        Global.count =0;
        mGps = new GPSTracker(CheckInActivity.this);
        mEditTextSearch = (EditText) findViewById(R.id.checkin_search_et);
        tv_title = (TextView) findViewById(R.id.title_bold);
        mImageViewProfile = (ImageView) findViewById(R.id.img_userprofile);
        no_gps_layout = (RelativeLayout) findViewById(R.id.no_gps_layout);
        listview = (ListView) findViewById(R.id.listview);
        venuesList = new ArrayList<GooglePlace>();
        venuesListTemp = new ArrayList<GooglePlace>();

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        currentLoc = new Location("");

        // A new tracker is made here, but updatePlaces reads it only while latitude is still zero.
        // Passing true keeps the progress dialog hidden and lets handleList stop the swipe
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mGps = new GPSTracker(CheckInActivity.this);
            updatePlaces(true);
        });
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // adapter stays null until the first result reaches handleList, so typing before
                // then has no effect.
                if (adapter != null) {
                    adapter.filter(s.toString().toLowerCase());
                }
            }
        });

    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the places request whatever the request code or grant results are. Any exception is
        // shown as a toast, and a failing toast is ignored.
        try{
            updatePlaces(false);
        }
        catch(Exception e) {
            try{
                ShowToastLong(getString(R.string.cantgps));
            }
            catch(Exception e1){

            }
        }
    }


    public void dialoggon(View view) {
        no_gps_layout.setVisibility(View.GONE);
        final Handler handler = new Handler();
        // The handler is created on the main thread, so the banner is shown again there after 2000
        // ms, whether or not location is available by then.
        handler.postDelayed(() -> no_gps_layout.setVisibility(View.VISIBLE),2000);
    }

    public void settinggps(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    public void userprofile(View view) {
        Intent i = new Intent(CheckInActivity.this, ProfileActivity.class);
        i.putExtra("ismatch", false);
        // mGson and mUser come from BaseActivity; ProfileActivity receives the user as a JSON
        // string with ismatch set to false.
        i.putExtra("user", mGson.toJson(mUser));
        startActivity(i);
    }

    public void chatuser(View v) {
        Intent i = new Intent(CheckInActivity.this, ChatUserActivity.class);
        startActivity(i);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();

        mGps = new GPSTracker(CheckInActivity.this);

        // check if GPS enabled
        if (mGps.canGetLocation()) {

            mGps.getLocation();
            no_gps_layout.setVisibility(View.GONE);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            no_gps_layout.setVisibility(View.VISIBLE);
        }

        // Runs even when location is off, in which case the request uses the stored coordinates or
        // zeros.
        updatePlaces(false);

    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of finishing, so this activity stays in its
        // task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Get list of places around a reference latitude and longitude
     */
    private void updatePlaces(boolean pullToRefresh) {
        if (latitude == 0) {
            // Any failure while reading the tracker is swallowed and leaves latitude at zero, so
            // the next call tries again.
            try {

                mGps = new GPSTracker(CheckInActivity.this);
                if (mGps.canGetLocation()) {
                    latitude = mGps.getLatitude();
                    longtitude = mGps.getLongitude();
                    currentLoc.setLatitude(latitude);
                    currentLoc.setLongitude(longtitude);
                }
            } catch (Exception e) {
            }
        }

        // Pull to refresh has its own spinner, so the dialog is shown only for other calls.
        // handleList and the error handler clear whichever indicator was used.
        if (!pullToRefresh) {
            progressDialog.show();
        }

        // The network call runs on the io scheduler. The result is delivered on the main thread
        // because handleList touches views.
        DataController.INSTANCE.getPlaces(latitude, longtitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(places -> handleList(places, pullToRefresh), throwable -> {
                    // On failure the old list stays on screen, and both indicators are cleared
                    // because the caller's mode is not tracked here.
                    Log.w("Places", "Google places...", throwable);
                    progressDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(false);
                });
    }

    private void handleList(List<? extends GooglePlace> places, boolean pullToRefresh) {
        // A null result returns before the lists, the adapter or any view visibility changes.
        if (places == null) {
            return;
        }

        // Fresh lists replace the old ones. filter edits venuesList in place, so the full copy in
        // venuesListTemp must be a separate list.
        venuesList = new ArrayList<>(places);
        venuesListTemp = new ArrayList<>(places);

        Log.i("size of main list", String.valueOf(venuesList.size()));
        Log.i("size of temp", String.valueOf(venuesListTemp.size()));

        // Both lists are sorted in GooglePlace's natural order, so clearing the search brings back
        // the same order.
        Collections.sort(venuesList);
        Collections.sort(venuesListTemp);

        // The adapter is built after venuesList is replaced because its constructor hands that
        // exact list to ArrayAdapter. Building it earlier would bind it to the old list.
        adapter = new ListAdapter(CheckInActivity.this, R.layout.single_check_in);
        listview.setAdapter(adapter);


        // An empty result hides the list and shows the no-data text instead.
        if (venuesList.size() > 0) {


            listview.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);

        }
        // Clears only the indicator that updatePlaces started, using the same flag.
        if (pullToRefresh) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * ArrayAdapter over venuesList: getItem and getCount read that shared list, so filter only has
     * to change the list and notify.
     */
    class ListAdapter extends ArrayAdapter<GooglePlace> {
        private final LayoutInflater inflater;
        private final int itemLayout;

        public ListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, venuesList);
            this.inflater = LayoutInflater.from(context);
            this.itemLayout = textViewResourceId;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so child views are looked up once per inflated row and kept in a
            // ViewHolder set as the tag.
            if (convertView == null) {// view not recycled!
                // Inflated without a parent, so the layout params of the row's XML root are not
                // applied.
                convertView = inflater.inflate(itemLayout, null);

                // initialize the view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.tv_short = (TextView) convertView.findViewById(R.id.tv_short);
                viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
                viewHolder.icon = (GradientImageView) convertView.findViewById(R.id.img_checkin);
                viewHolder.city = (TextView) convertView.findViewById(R.id.city);
                viewHolder.full_layout = (RelativeLayout) convertView.findViewById(R.id.full_layout);

                convertView.setTag(viewHolder);
            }

            // fill data
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // This local shadows the static mGooglePlace, which is why the click handler names
            // CheckInActivity.mGooglePlace explicitly.
            GooglePlace mGooglePlace = getItem(position);

            // Joining with an empty string turns a null name or title into the text null.
            holder.name.setText("" + mGooglePlace.getName());
            holder.tv_short.setText("" + mGooglePlace.getTitle());
            // Uses one decimal in the device locale, so a distance of 123.46 shows as 123.5 m.
            holder.distance.setText(String.format(Locale.getDefault(), "%.1f m", mGooglePlace.getDistance()));
            holder.city.setText(mGooglePlace.getVicinity());

            // With an icon URL the image replaces tv_short. Without one, tv_short is shown in its
            // place. A late icon is dropped when the row has been bound to another icon since.
            if (mGooglePlace.getIcon().length() > 0) {

                String icon = mGooglePlace.getIcon();
                holder.icon.setTag(icon);
                Glide.with(CheckInActivity.this).load(icon).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (icon.equals(holder.icon.getTag()))
                            holder.icon.setImageBitmap(resource);
                    }
                });
                holder.icon.setVisibility(View.VISIBLE);
                holder.tv_short.setVisibility(View.GONE);

            } else {
                holder.icon.setVisibility(View.GONE);
                holder.tv_short.setVisibility(View.VISIBLE);
            }

            // Reads the item at click time from the list as it is filtered then, not the place
            // bound in this call.
            holder.full_layout.setOnClickListener(view -> {

                CheckInActivity.mGooglePlace = getItem(position);

                Intent i = new Intent(CheckInActivity.this, HomeActivity.class);
                startActivity(i);
            });

            return convertView;
        }

        public void filter(String charText) {
            // The watcher has already lowercased the text; lowercasing again with the default
            // locale matches how the names are lowercased below.
            charText = charText.toLowerCase(Locale.getDefault());
            venuesList.clear();
            // Empty text restores the full sorted list. Otherwise names are matched by substring,
            // so typing bar keeps a place named Sandbar.
            if (charText.length() == 0) {
                venuesList.addAll(venuesListTemp);
            } else {
                for (GooglePlace wp : venuesListTemp) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        venuesList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView name;
            TextView tv_short;
            TextView distance;
            GradientImageView icon;
            TextView city;
            RelativeLayout full_layout;

        }
    }

}
