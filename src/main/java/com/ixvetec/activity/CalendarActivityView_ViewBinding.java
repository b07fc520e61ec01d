/*
 * Connects CalendarActivityView to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields and wires the title, moderate and save views to click
 * handlers that call mainMenuClicked, onModeateClicked and saveClicked. The three clickable views
 * are also kept here so that unbind can detach their listeners. unbind nulls the activity's view
 * fields and listeners and may run only once per binding.
 */
package com.ixvetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ixvetec.R;

public class CalendarActivityView_ViewBinding implements Unbinder {
  private CalendarActivityView target;

  private View view2131296760;

  private View view2131296523;

  private View view2131296669;

  @UiThread
  public CalendarActivityView_ViewBinding(CalendarActivityView target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarActivityView_ViewBinding(final CalendarActivityView target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, findRequiredView throws an exception that names the
    // field.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", MaterialCalendarView.class);
    view = Utils.findRequiredView(source, R.id.title_text, "field 'textViewTitle' and method 'mainMenuClicked'");
    target.textViewTitle = Utils.castView(view, R.id.title_text, "field 'textViewTitle'", TextView.class);
    view2131296760 = view;
    // DebouncingOnClickListener ignores a second click that arrives right after the first, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mainMenuClicked();
      }
    });
    target.listViewEvent = Utils.findRequiredViewAsType(source, R.id.lv_event, "field 'listViewEvent'", ListView.class);
    view = Utils.findRequiredView(source, R.id.moderate, "field 'textViewModerate' and method 'onModeateClicked'");
    target.textViewModerate = Utils.castView(view, R.id.moderate, "field 'textViewModerate'", TextView.class);
    view2131296523 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'textViewSave' and method 'saveClicked'");
    target.textViewSave = Utils.castView(view, R.id.save, "field 'textViewSave'", TextView.class);
    view2131296669 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivityView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendarView = null;
    target.textViewTitle = null;
    target.listViewEvent = null;
    target.textViewModerate = null;
    target.textViewSave = null;

    // Detaching the listeners stops the views from keeping handlers that call back into the
    // activity.
    view2131296760.setOnClickListener(null);
    view2131296760 = null;
    view2131296523.setOnClickListener(null);
    view2131296523 = null;
    view2131296669.setOnClickListener(null);
    view2131296669 = null;
  }
}
