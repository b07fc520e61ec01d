/*
 * Construction finds each required view under the root (the decor view by default) and writes it
 * into ProfileTab's fields; unbind nulls those fields and drops the target.
 */
package com.ixvetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvetec.R;

/**
 * Assigns ProfileTab's view fields from the layout and clears them again on unbind.
 */
public class ProfileTab_ViewBinding implements Unbinder {
  private ProfileTab target;

  @UiThread
  public ProfileTab_ViewBinding(ProfileTab target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileTab_ViewBinding(ProfileTab target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or of another type, naming the field
    // in the message.
    target.imageViewRightMenu = Utils.findRequiredViewAsType(source, R.id.imv_menu, "field 'imageViewRightMenu'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileTab target = this.target;
    // A second unbind throws, since the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewRightMenu = null;
    target.titleText = null;
  }
}
