/*
 * The title and the URL are read from the starting intent once, in onCreate. The WebView keeps its
 * default settings, and back_press leaves the screen as the system back action does.
 */
package com.mibevik.droid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibevik.droid.R;

/**
 * Shows the page at URL_KEY under the title TITLE_KEY.
 */
public class HtmlActivity extends AppCompatActivity {

    /**
     * Extra keys a caller uses when starting this screen.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ((TextView) findViewById(R.id.title_bold)).setText(getIntent().getStringExtra(TITLE_KEY));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(URL_KEY));
    }

    public void back_press(View v) {
        onBackPressed();
    }
}
