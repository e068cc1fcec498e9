/*
 * Turns one key of the app's default shared preferences into an RxJava stream. Each subscription
 * creates a PrefListener, which emits the current value if there is one and then the value after
 * each change to that key. Unsubscribing runs the listener's call method, which unregisters it.
 */
package com.mibevik.droid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class SharedPreferencesObservable<T> implements Observable.OnSubscribe<T> {
  private final String key;
  private final Context context;

  public SharedPreferencesObservable(Context context, String key) {
    this.key = key;
    this.context = context;
  }

  @Override
  public void call(Subscriber<? super T> subscriber) {
    new PrefListener<>(subscriber, key, context);
  }

  private static final class PrefListener<T> implements SharedPreferences.OnSharedPreferenceChangeListener, Action0 {
    private final Subscriber<? super T> subscriber;
    private final String key;
    private final SharedPreferences sharedPreferences;

    public PrefListener(Subscriber<? super T> subscriber, String key, Context context) {
      this.subscriber = subscriber;
      this.key = key;
      // The subscriber holds the listener through this subscription, which keeps it reachable
      // while it is registered; this matters because SharedPreferences keeps only a weak reference
      // to its listeners.
      subscriber.add(Subscriptions.create(this));
      this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      T o = (T) sharedPreferences.getAll().get(key);
      if (o != null) {
        subscriber.onNext(o);
      }
      sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      if (!subscriber.isUnsubscribed() && this.key.equals(key)) {
        // Unlike the initial read, this emits null when the key has been removed.
        T o = (T) sharedPreferences.getAll().get(key);
        subscriber.onNext(o);
      }
    }

    @Override public void call() {
      sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
  }
}
