/*
 * Opens the web page screen with a URL and title passed under HtmlActivity.URL_KEY and TITLE_KEY.
 * It checks the title bar and the WebView's last loaded URL through its Robolectric shadow, then
 * checks that the back control finishes both this screen and the about screen.
 */
package com.mibevik.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibevik.droid.Harness;
import com.mibevik.droid.R;

import org.junit.Test;

/** Job 12: the web page screen and the about screen. */
public class HtmlActivityTest extends Harness {

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        HtmlActivity html = start(HtmlActivity.class, new Intent(app, HtmlActivity.class)
                .putExtra(HtmlActivity.URL_KEY, "https://app.example/faq.php")
                .putExtra(HtmlActivity.TITLE_KEY, "FAQ"));
        assertEquals("FAQ", ((TextView) html.findViewById(R.id.title_bold)).getText().toString());
        // The shadow records the URL handed to the WebView, which is compared as given.
        assertEquals("https://app.example/faq.php", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
        html.findViewById(R.id.back).performClick();
        assertTrue(html.isFinishing());

        AboutActivity about = start(AboutActivity.class);
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
