/*
 * Connects ChatUserActivity's two toggle label fields to the views in its layout and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view. unbind
 * works only once and throws IllegalStateException if it is called again.
 */
package com.mibevik.droid.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibevik.droid.R;

public class ChatUserActivity_ViewBinding implements Unbinder {
  private ChatUserActivity target;

  @UiThread
  public ChatUserActivity_ViewBinding(ChatUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatUserActivity_ViewBinding(ChatUserActivity target, View source) {
    this.target = target;

    // ButterKnife throws if the id is missing or the view has another type, and the quoted field
    // name is used in that message.
    target.liveToggler = Utils.findRequiredViewAsType(source, R.id.liveToggler, "field 'liveToggler'", TextView.class);
    target.pastToggler = Utils.findRequiredViewAsType(source, R.id.pastToggler, "field 'pastToggler'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind finds null and throws.
    this.target = null;

    target.liveToggler = null;
    target.pastToggler = null;
  }
}
