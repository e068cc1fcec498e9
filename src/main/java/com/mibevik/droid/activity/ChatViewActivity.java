/*
 * Shows one conversation. On each resume it reads the chat id from the intent, loads that user and
 * their message history through DataController, and opens a Socket.IO connection whose new_message
 * events add matching messages to the same list. messagesList is the one list behind the
 * sticky-header adapter, so fetched and live messages both change it in place and then call
 * updateAdapter to redraw and scroll to the bottom. Sending posts text with the intent's id and
 * leaves the list alone. onPause clears the current chat id in Persistance and disconnects the
 * socket, and onResume sets both up again. The nested adapter places each message left or right by
 * sender and formats its timestamp.
 */
package com.mibevik.droid.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibevik.droid.R;
import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.controller.Message;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.Store_pref;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChatViewActivity extends BaseActivity {

    private static final String TAG = ChatViewActivity.class.getSimpleName();
    Activity activity;
    ListAdapter adapter;
    StickyListHeadersListView listView;
    TextView tv_username;
    /**
     * Handed to ListAdapter by reference and filled by getUserAndMessages and the socket; every
     * change must be followed by updateAdapter for the list view to see it.
     */
    ArrayList<Message> messagesList = new ArrayList<>();
    ImageView user_img;
    EditText comment_et;
    /**
     * Recreated in every onResume and disconnected in onPause; stays null if onResume finished
     * without building it.
     */
    private Socket socket;
    /**
     * The chat partner, null until the first fetch completes; the header, the profile click and
     * the socket filter all read it.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view);

        mStore_pref = new Store_pref(this);
        listView = (StickyListHeadersListView) findViewById(R.id.listview);
        tv_username = (TextView) findViewById(R.id.tv_username);
        user_img = (ImageView) findViewById(R.id.user_img);
        comment_et = (EditText)findViewById(R.id.comment_et);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

        // Text is trimmed, so a blank field sends an empty string; the field is cleared right away
        // whether or not the post succeeds.
        findViewById(R.id.send).setOnClickListener(view -> {
            String chatstring = comment_et.getText().toString().trim();
            sendMessage(chatstring);
            comment_et.setText("");
        });

        user_img.setOnClickListener(view -> {
            // The profile opens only once the user has loaded and has at least one picture; the
            // user is passed as JSON.
            if(user != null && user.getPictures().size()!=0) {
                Intent i = new Intent(ChatViewActivity.this, ProfileActivity.class);
                i.putExtra("ismatch", true);
                i.putExtra("from", "dialog");
                i.putExtra("user", mGson.toJson(user));
                startActivity(i);
            }
        });
    }

    /**
     * Loads the partner, then the history, in that order, because the message request uses
     * user.getId() and initChat must create the adapter before updateAdapter touches it. doOnNext
     * runs on the main thread and sets user before the flatMap moves to io for getMessages. The
     * final list then replaces messagesList on the main thread. A failure in either request
     * reaches the single error handler, which only logs.
     */
    public void getUserAndMessages(String id) {
        DataController.INSTANCE.getUser(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(apiResponse -> {
                    user = apiResponse.getData();
                    initChat();
                })
                .observeOn(Schedulers.io())
                .flatMap(userBaseApiResponse -> DataController.INSTANCE.getMessages(user.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    // Clearing first makes a repeat fetch, one per resume, replace the history
                    // instead of appending to it.
                    messagesList.clear();
                    messagesList.addAll(messages);
                    updateAdapter();
                }, throwable -> {
                    if (throwable instanceof HttpException) {
                        // We had non-2XX http error
                        Log.e("api", "We had non-2XX http error");
                    }
                    if (throwable instanceof IOException) {
                        // A network or conversion error happened
                        Log.e("api", "A network or conversion error happened");

                    }
                    Log.e(TAG, "error fetching messages", throwable);
                });

    }

    /**
     * Any failure while filling the header, such as a date getAge cannot handle, is printed and
     * skipped so the adapter is still built. Each call makes a new adapter over the same
     * messagesList.
     */
    public void initChat() {
        try {
            // A user with no pictures keeps whatever image the layout gives user_img.
            if (user.getPictures().size() > 0) {
                Glide.with(ChatViewActivity.this).load(user.getProfilePicture().getUrl())
                        .error(R.drawable.upload_image1)
                        .into(user_img);
            }
            tv_username.setText(user.getFirstName() + ", " + getAge(user.getDob()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new ListAdapter(getApplicationContext(), R.layout.single_chat, messagesList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Either change just redraws the list.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            listView.invalidate();

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            listView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent i) {
        Log.i("new intent", "intent " + i.getStringExtra("id"));

        super.onNewIntent(i);
        // Kept as the screen's intent, so the next onResume opens this chat and not the old one.
        setIntent(i);
        // Loads the new chat at once; the onResume that follows reads the same id from the
        // replaced intent.
        if (i.hasExtra("id")) {
            getUserAndMessages(i.getExtras().getString("id"));
        }

    }

    /**
     * The work runs on the UI thread, so socket callbacks may call this directly. A non-empty list
     * scrolls to its last row, e.g. 12 messages select position 11; any error from setSelection is
     * ignored.
     */
    public void updateAdapter() {
        Log.e("TAG_UPDATE", "update call.....");

        ChatViewActivity.this.runOnUiThread(() -> {
            if (messagesList.size() == 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
                try {
                    listView.setSelection(messagesList.size() - 1);
                } catch (Exception e) {

                }
            }

        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an id there is no chat to show, so the activity finishes.
        if (getIntent().hasExtra("id")) {
            String chatId = getIntent().getExtras().getString("id");
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification ids here are the chat id's hashCode, so this dismisses only this chat's
            // notification.
            notificationManager.cancel(chatId.hashCode());
            getUserAndMessages(chatId);
            // Marks this chat as open until onPause resets it to the empty string.
            Persistance.INSTANCE.setCurrentChatId(getIntent().getStringExtra("id"));
            try {
                IO.Options opts = new IO.Options();
                opts.path = "/chat";
                // forceNew gives each resume its own connection rather than a shared one, which
                // matches the disconnect in onPause.
                opts.forceNew = true;
                opts.reconnection = true;
                // The server URL comes from the mibevik.chat system property when it is set,
                // otherwise from the default given here.
                socket = IO.socket(System.getProperty("mibevik.chat", "https://chat-server.example"), opts);
                socket.on("connect", args -> {
                    Log.i("SOCKET", "connected");
                    // As soon as the connection opens, the client identifies itself with the
                    // current access token.
                    socket.emit("identify", DataController.INSTANCE.
                            getAccessToken());

                });
                socket.on("connecting", args -> Log.i("SOCKET", "connecting"));
                socket.on("error", args -> {

                    Log.e("SOCKET", Arrays.toString(args));
                });
                socket.on("identified", args -> Log.i("SOCKET", "identified " + Arrays.toString(args)));
                // Socket handlers run off the main thread, so the list is changed on the UI thread
                // and redrawn through updateAdapter, which hops there too. Only messages sent to or
                // by the shown user are kept; the catch also covers a message arriving while user
                // is still unset.
                socket.on("new_message", args -> {
                    Log.i("SOCKET", Arrays.toString(args));
                    try {
                        // args[0] is cast to JSONObject; a payload that is not an object throws
                        // and is logged by the catch below.
                        Message message = Message.fromJsonObject((JSONObject) args[0]);
                        if (message.getSentTo().equals(user.getId()) || message.getSentBy().equals(user.getId())) {
                            runOnUiThread(() -> messagesList.add(message));
                        }
                        // Runs for every parsed message, kept or not. Both posts go to the UI
                        // thread in order, so the add happens before the redraw.
                        updateAdapter();
                    } catch (Exception error) {
                        Log.e("CHAT", "new message error", error);
                    }
                });
                socket.on("connect_error", args -> {
                    Log.e("SOCKET", Arrays.toString(args));
                });
                // Handlers are registered before connect so the first connect event is not missed.
                socket.connect();
            } catch (URISyntaxException e) {
                Log.e("SOCKET", "OOPS", e);
                e.printStackTrace();
            }

        } else {
            finish();
        }


    }

    @Override
    protected void onPause() {
        try {
            Persistance.INSTANCE.setCurrentChatId("");
            // The catch also covers socket being null when onResume finished without creating it.
            socket.disconnect();
        } catch (Exception ignored) {

        }

        super.onPause();
    }

    /**
     * The response is discarded. messagesList changes only through getUserAndMessages and the
     * socket's new_message handler, and errors are only logged.
     */
    private void sendMessage(String message) {
        // The chat's "id" extra, so a message can be sent before the user has loaded.
        DataController.INSTANCE.postMessage(getIntent().getStringExtra("id"), message)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(messageBaseApiResponse -> {
                }, throwable -> {
                    Log.e("Chat", "Huh?", throwable);
                });

    }


    /**
     * Keeps its own reference to the same list it gives ArrayAdapter, so getHeaderView and
     * getHeaderId index the activity's messagesList directly.
     */
    class ListAdapter extends ArrayAdapter<Message> implements StickyListHeadersAdapter {
        private final LayoutInflater inflater;
        private final int itemLayout;
        private List<Message> msgList;

        public ListAdapter(Context context, int itemLayout, List<Message> listOfMessages) {
            super(context, itemLayout, listOfMessages);
            inflater = LayoutInflater.from(context);
            this.itemLayout = itemLayout;
            msgList = listOfMessages;
        }

        /**
         * Row views are reused through ViewHolder tags. Both time views get the same HH:mm:ss
         * text, and only one of the two bubbles is shown per row. If a timestamp fails to parse, a
         * reused row keeps its old time text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(itemLayout, null);
                holder = new ViewHolder();
                holder.message_tvl = (TextView) convertView.findViewById(R.id.message_tvl);
                holder.chatviewl = (RelativeLayout) convertView.findViewById(R.id.chat_viewl);
                holder.message_tvr = (TextView) convertView.findViewById(R.id.message_tvr);
                holder.timel = (TextView) convertView.findViewById(R.id.timel);
                holder.timer = (TextView) convertView.findViewById(R.id.timer);
                holder.chatviewr = (RelativeLayout) convertView.findViewById(R.id.chat_viewr);
                holder.imgl = (ImageView) convertView.findViewById(R.id.imgl);
                holder.imgr = (ImageView) convertView.findViewById(R.id.imgr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Message message = getItem(position);
            try {
                Calendar c = toCalendar(message.getTimestamp());
                holder.timel.setText(fromCalendar(c));
                holder.timer.setText(fromCalendar(c));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                // If the sender id matches mUser's id as a whole-string pattern, the text goes in
                // the right bubble; any other sender goes left. The image views are hidden on both
                // sides.
                if (message.getSentBy().matches("" + mUser.getId())) {
                    holder.chatviewr.setVisibility(View.VISIBLE);
                    holder.chatviewl.setVisibility(View.GONE);
                    holder.message_tvr.setText(message.getMessage());
                    holder.imgr.setVisibility(View.GONE);
                    holder.message_tvr.setVisibility(View.VISIBLE);
                } else {
                    holder.chatviewl.setVisibility(View.VISIBLE);
                    holder.chatviewr.setVisibility(View.GONE);
                    holder.message_tvl.setText(message.getMessage());
                    holder.imgl.setVisibility(View.GONE);
                    holder.message_tvl.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


        /**
         * The day label is built from the message at position i and falls back to an empty string
         * on any error. The text view is then set to GONE, so headers show no text.
         */
        @Override
        public View getHeaderView(int i, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.headetday, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            String headerText = "";
            try {
                Message message = msgList.get(i);
                Calendar c = toCalendar(message.getTimestamp());
                headerText = getday(c.getTimeInMillis());
            } catch (Exception ignored) {

            }

            holder.text.setText(headerText);
            holder.text.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * The header id is the char code of the day label's second character: "Today" gives 'o'
         * (111), "Yesterday" gives 'e' (101), and "05-Mar-2021" gives '5' (53). Rows with the same
         * code share a sticky header. Both branches return the same value, and an unparseable
         * timestamp yields 1.
         */
        @Override
        public long getHeaderId(int i) {
            Message message = msgList.get(i);
            try {
                Calendar c = toCalendar(message.getTimestamp());
                if (i > 0) {
                    return getday(c.getTimeInMillis()).charAt(1);
                } else {
                    return getday(c.getTimeInMillis()).charAt(1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 1;
        }

        public String fromCalendar(final Calendar calendar) {

            // Formats in the default time zone and locale, e.g. 10:20:30; a new formatter is made
            // on each call.
            return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
        }

        public Calendar toCalendar(final String iso8601string)
                throws ParseException {

            // Example: "2021-03-05T10:20:30.123Z" becomes "...123+00:00", and dropping index 26
            // leaves "...123+0000", which the pattern parses. Input shorter than 27 characters
            // after the replace raises ParseException "Invalid length".
            Calendar calendar = GregorianCalendar.getInstance();

            // Turn a trailing "Z" into an explicit offset and drop its colon (index 26), since the
            // Z pattern reads +0000
            String s = iso8601string.replace("Z", "+00:00");
            try {

                s = s.substring(0, 26) + s.substring(27);
            } catch (IndexOutOfBoundsException e) {
                throw new ParseException("Invalid length", 0);
            }
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(s);
            calendar.setTime(date);
            return calendar;
        }

        class ViewHolder {
            TextView message_tvl, message_tvr, timel, timer;
            RelativeLayout chatviewl, chatviewr;
            ImageView imgr, imgl;
        }

        class HeaderViewHolder {
            TextView text;
        }

    }

    /**
     * timeInMillis is epoch milliseconds. The result is "Today", "Yesterday", or a date such as
     * 05-Mar-2021, depending on how Calendar.DATE compares with now.
     */
    public String getday(long timeInMillis) {
        String DateText;
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(timeInMillis);
        Calendar now = Calendar.getInstance();
        // Only the day-of-month field is compared, without month or year. For example, with now on
        // the 5th and a message from the 4th, the difference is 1 and the label is "Yesterday".
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)) {
            DateText = "Today";
        } else if (now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1) {
            DateText = "Yesterday";
        } else {
            DateText = DateFormat.format("dd-MMM-yyyy", smsTime).toString();
        }
        return DateText;
    }

}
