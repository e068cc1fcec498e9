/*
 * Robolectric tests check a preference observable, the measure-spec mode lookup, the font registry
 * and the stored settings, all against the application Robolectric builds for the test. Values
 * written through the default or package-named shared preferences are read back in later steps.
 * The observable test depends on the exact order of its commits and on the unsubscribe between
 * them.
 */
package com.mibevik.droid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorrevio.view.tools.FontManager;
import com.mibevik.droid.controller.Persistance;
import com.mibevik.droid.rangebar.MeasureSpecMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/** Job 16, and the stored values the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Every preference read and write in these tests goes through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesObservableEmitsUntilUnsubscribed() {
        // The key already holds "a" before anyone subscribes, so the expected list begins with
        // "a". The observable is therefore expected to emit the current value when subscribed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "a").commit();
        List<String> seen = new ArrayList<>();
        Subscription subscription = Observable.create(new SharedPreferencesObservable<String>(app, "k")).subscribe(seen::add);
        // A change to a different key must not emit, which is why "x" never appears in the
        // expected list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("other", "x").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "b").commit();
        subscription.unsubscribe();
        // This commit comes after unsubscribe, so "c" must not reach the list, leaving exactly
        // ["a", "b"].
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("k", "c").commit();
        assertEquals(List.of("a", "b"), seen);
    }

    @Test
    public void measureSpecModes() {
        assertEquals(MeasureSpecMode.EXACTLY, MeasureSpecMode.getMode(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY)));
        assertEquals(MeasureSpecMode.AT_MOST, MeasureSpecMode.getMode(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST)));
        // A raw spec of 0 has mode bits 0, which equals View.MeasureSpec.UNSPECIFIED.
        assertEquals(MeasureSpecMode.UNSPECIFIED, MeasureSpecMode.getMode(0));
    }

    @Test
    public void fontsFallBackToTheFirstRegistered() {
        // Gabriola is expected to be the default font, and an unknown name falls back to that same
        // instance rather than null.
        assertSame(FontManager.INSTANCE.getByName("Gabriola"), FontManager.INSTANCE.getDefault());
        assertSame(FontManager.INSTANCE.getDefault(), FontManager.INSTANCE.getByName("no such font"));
    }

    @Test
    public void persistanceDefaultsAndStoredValues() {
        // Before anything is stored, the token is expected to read as empty and isNewInstall as
        // true.
        assertEquals("", Persistance.INSTANCE.getAccessToken());
        assertTrue(Persistance.INSTANCE.isNewInstall());
        Persistance.INSTANCE.setAccessToken("t");
        Persistance.INSTANCE.setNewInstall(false);
        // Reading the raw preference file pins both the file name and the keys Persistance writes
        // to. Renaming either breaks this check.
        assertEquals("t", app.getSharedPreferences("com.mibevik.droid", Context.MODE_PRIVATE).getString("key::accessToken", null));
        assertEquals(false, app.getSharedPreferences("com.mibevik.droid", Context.MODE_PRIVATE).getBoolean("key::isNewInstall", true));
        // No user has been stored, so getUser is expected to give null.
        assertNull(new Store_pref(app).getUser());
    }
}
