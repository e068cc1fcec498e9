/*
 * Shows the user's matches in one list that can switch between a live set and a past set.
 * getUsersMatched fetches matches on an IO thread and, on the main thread, replaces both lists,
 * and the swipe gesture and a successful unmatch call it again. ListAdapter keeps no data of its
 * own: its live flag picks which activity list getItem and getCount read. Each row loads a
 * picture, looks up a place name asynchronously, opens a chat on tap and offers an unmatch on long
 * press. The toggle methods switch the adapter's mode and swap which label looks selected.
 */
package com.mibevik.droid.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mibevik.droid.Global;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.BaseApiResponse;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.MatchesData;
import com.mibevik.droid.datamodels.GooglePlace;
import com.mibevik.droid.datamodels.User;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatUserActivity extends BaseActivity{

    private static final String TAG = ChatUserActivity.class.getSimpleName();
    ListView listview_live;

    TextView tv_cancel, tv_nodata, title_bold;
    ImageView backbtn;
    EditText search_et;
    ListAdapter adapter_live;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Both lists start empty, so the adapter shows no rows before the first response.
     * getUsersMatched replaces them rather than filling them, so the adapter has to read these
     * fields on every call and not keep its own references.
     */
    List<User> live_matched_users = new ArrayList<>();
    List<User> past_matched_users = new ArrayList<>();
    User m_to_user;


    /**
     * ButterKnife fills these fields when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.liveToggler)
    TextView liveToggler;

    @BindView(R.id.pastToggler)
    TextView pastToggler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps a focused field such as search_et visible when the keyboard opens, without
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_chat_user);
        // Binding has to come after setContentView, because the generated binding looks the
        // toggles up in the window's decor view.
        ButterKnife.bind(this);

        backbtn = (ImageView) findViewById(R.id.backbtn);
        title_bold = (TextView) findViewById(R.id.title_bold);
        search_et = (EditText) findViewById(R.id.search_et);
        tv_cancel = (TextView) findViewById(R.id.checkin_cancel);
        listview_live = (ListView) findViewById(R.id.listview_live);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        // The empty ArrayList given to the superclass is never shown, because getItem and getCount
        // are overridden. The adapter starts in live mode.
        adapter_live = new ListAdapter(ChatUserActivity.this, R.layout.single_chat_user, true);
        listview_live.setAdapter(adapter_live);
        adapter_live.notifyDataSetChanged();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If an exception is thrown while the request is being started, the spinner is
                // stopped here. Otherwise the subscriber stops it when the request ends.
                try{
                    getUsersMatched();
                }catch (Exception e){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        getUsersMatched();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.count is reset to 0 each time the screen comes to the front, and the rows are
        // redrawn.
        Global.count = 0;
        adapter_live.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void back_press(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The stored live user is cleared on every back press, whichever branch runs next.
        mStore_pref.setliveuser("");
        // When no other activity of this task lies below this one, back opens CheckInActivity and
        // finishes this one, instead of closing the task.
        if (isTaskRoot()) {
            Intent i = new Intent(ChatUserActivity.this, CheckInActivity.class);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }

    }


    class ListAdapter extends ArrayAdapter<User> {
        private final LayoutInflater inflater;
        private final int itemLayout;
        /**
         * true reads live_matched_users and false reads past_matched_users. getItem and getCount
         * must use the same list.
         */
        private boolean live = true;

        public ListAdapter(Context context, int itemLayout, boolean live) {
            super(context, itemLayout, new ArrayList<User>());
            this.inflater = LayoutInflater.from(context);
            this.itemLayout = itemLayout;
            this.live = live;
        }

        class ViewHolder {
            RelativeLayout full_layout;
            TextView message_count, message, post, time_tv, name, location, live;
            ImageView user_img;
        }

        public void setLive(boolean live) {
            this.live = live;
            notifyDataSetChanged();
        }


        @Override
        @Nullable
        public User getItem(int position) {
            // position has to be below getCount for the current mode. A position from the other
            // mode can fall outside the list.
            return live ? live_matched_users.get(position) : past_matched_users.get(position);
        }

        @Override
        public int getCount() {
            return live ? live_matched_users.size() : past_matched_users.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The ViewHolder is built only when a view is inflated fresh. A recycled view brings
            // its holder along in its tag, so the findViewById calls run once per view.
            if (convertView == null) {
                convertView = inflater.inflate(itemLayout, null);
                ViewHolder holder = new ViewHolder();
                holder.full_layout = (RelativeLayout) convertView.findViewById(R.id.full_layout);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                holder.message_count = (TextView) convertView.findViewById(R.id.message_count);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.user_img = (ImageView) convertView.findViewById(R.id.user_img);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            m_to_user = getItem(position);

            User u = getItem(position);
            // A date of birth that getAge cannot parse shows the name alone.
            try {
                // The row reads as the first name, a comma and the age computed by getAge from the
                // date of birth.
                holder.name.setText(u.getFirstName()+", "+getAge(u.getDob()));
            } catch (ParseException e) {
                holder.name.setText(u.getFirstName());
                e.printStackTrace();
            }
            if(u.getWink() != null){
                // The place lookup is asynchronous; the name is filled in when the response
                // reaches the main thread, unless the row has been bound to another place by then.
                setGooglePlaceName(u.getWink().getLocationId(), holder.location);
                holder.location.setVisibility(View.VISIBLE);
            }else
                holder.location.setVisibility(View.GONE);
            // Any exception while loading the picture, such as a null profile picture, is caught
            // and the image view shows the placeholder.
            try {
                Glide
                        .with(ChatUserActivity.this)
                        .load(u.getProfilePicture().getUrl())
                        .error(R.drawable.upload_icon_black)
                        .into(holder.user_img);

            } catch (Exception e) {
                holder.user_img.setImageResource(R.drawable.upload_icon_black);
                e.printStackTrace();
            }

            // The listeners are set again on every bind, so a recycled view never keeps the
            // position of the row it showed before.
            holder.full_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chat = new Intent(ChatUserActivity.this, ChatViewActivity.class);
                    // getItem runs at click time, so it reads whatever list the fields hold then,
                    // at the position that was bound.
                    chat.putExtra("id",getItem(position).getId());
                    startActivity(chat);
                }
            });

            // Long press asks whether to unmatch the user
            holder.full_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(ChatUserActivity.this)
                            .setMessage(R.string.are_you_sure_unmatch)
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    di.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    // The unmatch request runs on an IO thread and its result
                                    // comes back on the main thread. On success the spinner is
                                    // shown and the matches are fetched again, so the unmatched
                                    // user drops out of the list.
                                    DataController.INSTANCE.winkOut(getItem(position).getId())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new Action1<BaseApiResponse<Boolean>>() {
                                                @Override
                                                public void call(BaseApiResponse<Boolean> res) {
                                                    mSwipeRefreshLayout.setRefreshing(true);
                                                    try{
                                                        getUsersMatched();
                                                    }catch (Exception e){
                                                        mSwipeRefreshLayout.setRefreshing(false);
                                                    }
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable e) {
                                                    if (e instanceof HttpException) {

                                                    }
                                                    if (e instanceof IOException) {

                                                    }
                                                    // On failure the lists stay as they were, and only a
                                                    // log entry and a toast report the error.
                                                    Log.e(TAG, e.getMessage(), e);
                                                    ShowToast("Winkout user failed :( ");
                                                }
                                            });

                                    // This logs as soon as the request is started, before any
                                    // response arrives.
                                    Log.i("WEE","wee="+position);
                                }
                            }).show();
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches matches and replaces both lists in one go. On failure the error is logged, the
     * spinners stop, and the old lists stay on screen.
     */
    public void getUsersMatched(){
        // subscribeOn moves the request onto an IO thread, and observeOn delivers both callbacks
        // on the main thread, where the adapter and the views may be touched.
        DataController.INSTANCE.getMatches()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseApiResponse<MatchesData>>() {
                               @Override
                               public void call(BaseApiResponse<MatchesData> res) {
                                   // Both fields get new list references, and notifyDataSetChanged
                                   // makes the adapter show the list that matches its current
                                   // mode.
                                   live_matched_users = res.getData().getLive();
                                   past_matched_users = res.getData().getPast();
                                   adapter_live.notifyDataSetChanged();
                                   // The progress dialog and the swipe spinner are dismissed on
                                   // both the success path and the failure path.
                                   progressDialog.dismiss();

                                   mSwipeRefreshLayout.setRefreshing(false);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if(e instanceof HttpException){

                                }
                                if(e instanceof IOException){

                                }
                                Log.e(TAG, e.getMessage(), e);
                                progressDialog.dismiss();
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                );

    }

    @Override
    protected void onDestroy() {
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        super.onDestroy();
    }

    /**
     * Sets the place name into tv once the lookup for placeId answers, if tv still shows that
     * place. Failures are only logged, and tv keeps its previous text.
     */
    private void setGooglePlaceName(String placeId, TextView tv){
        // The tag is stamped before the request starts. If the row is rebound to another place,
        // the tag changes. Example: a row is bound to place A, then recycled for place B before A
        // answers. The reply for A finds tag B and is ignored.
        tv.setTag(placeId);
        DataController.INSTANCE.getPlace(placeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseApiResponse<GooglePlace>>() {
                               @Override
                               public void call(BaseApiResponse<GooglePlace> res) {
                                   if (placeId.equals(tv.getTag()))
                                       tv.setText(res.getData().getName());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (e instanceof HttpException) ;
                                if (e instanceof IOException) ;
                                // On failure tv keeps its earlier text, which can be a recycled
                                // row's old place name.
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                );
    }

    /**
     * After switching the adapter, the selected label gets the bubble background and black text.
     * The other label gets the plain background and half-transparent white text.
     */
    public void toggleToLive(View view) {
        adapter_live.setLive(true);
        liveToggler.setBackgroundResource(R.drawable.shiny_bubble);
        liveToggler.setTextColor(getResources().getColor(R.color.black));
        pastToggler.setBackgroundColor(getResources().getColor(R.color.background));
        pastToggler.setTextColor(Color.parseColor("#77FFFFFF"));
    }

    /**
     * Mirrors toggleToLive with the roles of the two labels swapped.
     */
    public void toggleToPast(View view) {
        adapter_live.setLive(false);
        pastToggler.setBackgroundResource(R.drawable.shiny_bubble);
        pastToggler.setTextColor(getResources().getColor(R.color.black));
        liveToggler.setBackgroundColor(getResources().getColor(R.color.background));
        liveToggler.setTextColor(Color.parseColor("#77FFFFFF"));
    }
}
