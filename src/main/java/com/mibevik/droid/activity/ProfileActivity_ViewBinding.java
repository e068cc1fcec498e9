/*
 * Binds ProfileActivity's title_bold view to target.titleBold, looking it up in the given root
 * view, or in the window's decor view by default. The lookup fails if the view is missing or of
 * another type. unbind clears both the field and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.mibevik.droid.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mibevik.droid.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    target.titleBold = Utils.findRequiredViewAsType(source, R.id.title_bold, "field 'titleBold'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBold = null;
  }
}
