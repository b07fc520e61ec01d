/*
 * Connects ActivityStream's seven @BindView fields to views found by id under a root view, which
 * defaults to the window's decor view. findRequiredView fails for a missing id, and its message
 * names the field. unbind nulls every field and the target.
 */
package com.ixvetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvetec.R;

public class ActivityStream_ViewBinding implements Unbinder {
  private ActivityStream target;

  @UiThread
  public ActivityStream_ViewBinding(ActivityStream target) {
    // Uses the decor view as root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityStream_ViewBinding(ActivityStream target, View source) {
    this.target = target;

    target.messageBar = Utils.findRequiredView(source, R.id.message_bar, "field 'messageBar'");
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logout_button, "field 'logoutButton'", Button.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.filter_button, "field 'filterButton'", Button.class);
    target.activeFilterText = Utils.findRequiredViewAsType(source, R.id.filter_bar_text, "field 'activeFilterText'", TextView.class);
    target.filterBar = Utils.findRequiredView(source, R.id.filter_bar, "field 'filterBar'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityStream target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageBar = null;
    target.signinButton = null;
    target.logoutButton = null;
    target.filterButton = null;
    target.activeFilterText = null;
    target.filterBar = null;
    target.title = null;
  }
}
