/*
 * Binds CalendarActivityList's annotated fields and click handlers to views in the activity's
 * layout, and clears them again on unbind. The constructor finds each required view by ID, casts
 * it to the field's type, and for the three clickable views attaches a debouncing listener that
 * calls the matching activity method. Those views are kept in fields so unbind can remove their
 * listeners.
 */
package com.ixvetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvetec.R;
import com.ixvetec.view.PaginableListView;

public class CalendarActivityList_ViewBinding implements Unbinder {
  private CalendarActivityList target;

  private View view2131296760;

  private View view2131296523;

  private View view2131296669;

  @UiThread
  public CalendarActivityList_ViewBinding(CalendarActivityList target) {
    // Uses the window's decor view as the root for the lookups, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarActivityList_ViewBinding(final CalendarActivityList target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.title_text, "field 'textViewTitle' and method 'mainMenuClicked'");
    target.textViewTitle = Utils.castView(view, R.id.title_text, "field 'textViewTitle'", TextView.class);
    view2131296760 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.mainMenuClicked();
      }
    });
    target.paginableListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'paginableListView'", PaginableListView.class);
    view = Utils.findRequiredView(source, R.id.moderate, "field 'textViewModerate' and method 'onModeateClicked'");
    target.textViewModerate = Utils.castView(view, R.id.moderate, "field 'textViewModerate'", TextView.class);
    view2131296523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onModeateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'textViewSave' and method 'saveClicked'");
    target.textViewSave = Utils.castView(view, R.id.save, "field 'textViewSave'", TextView.class);
    view2131296669 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivityList target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields and detaches the listeners so the views no longer hold references to the
    // activity.
    target.textViewTitle = null;
    target.paginableListView = null;
    target.textViewModerate = null;
    target.textViewSave = null;

    view2131296760.setOnClickListener(null);
    view2131296760 = null;
    view2131296523.setOnClickListener(null);
    view2131296523 = null;
    view2131296669.setOnClickListener(null);
    view2131296669 = null;
  }
}
