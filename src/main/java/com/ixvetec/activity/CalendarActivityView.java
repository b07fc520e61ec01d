/*
 * Shows a month calendar with the days that have events marked, lists the events of the selected
 * day, and lets the user tick events and hand them to the phone's calendar. onStart and each month
 * change call getEventFromDate. Its asynchronous response replaces calendarEventsInMonth,
 * decorates the days and rebuilds the list adapter for the selected day. Selection mode is shared
 * state: the click handlers, back press and activity results switch isModerate, the moderate and
 * save buttons and the adapter's moderateItem flag together. loaddingSuccess keeps selection mode
 * from starting until a load has finished.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gun0912.tedpermission.PermissionListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.model.beans.CalendarEvent;
import com.ixvetec.model.beans.CalendarEventResponse;
import com.ixvetec.model.helper.PermissionCheckHelper;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.CalendarEventHelper;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.LayoutHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.CalendarEventViewAdapter;
import com.ixvetec.view.EventDecorator;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivityView extends BaseActivity implements CalendarEventViewAdapter.EventClickListener {

    @BindView(R.id.calendarView)
    MaterialCalendarView calendarView;

    @BindView(R.id.title_text)
    TextView textViewTitle;

    @BindView(R.id.lv_event)
    ListView listViewEvent;

    @BindView(R.id.moderate)
    TextView textViewModerate;

    @BindView(R.id.save)
    TextView textViewSave;

    CalendarEventViewAdapter calendarEventViewAdapter;

    /**
     * True while the list is in selection mode; it decides whether back press closes the screen
     * and whether tapping an event opens its forum post list.
     */
    boolean isModerate = false;

    /**
     * Number of save screens still awaiting a result; set in saveClicked and counted down in
     * onActivityResult.
     */
    private int totalEventCanSave = 0;
    /**
     * Cleared on each month change and set after a successful load, so selection mode cannot start
     * before the list for the new window exists.
     */
    public boolean loaddingSuccess = false;
    /**
     * Events of the whole loaded window, filtered per day by displayEventInToday.
     */
    private ArrayList<CalendarEvent> calendarEventsInMonth = new ArrayList<CalendarEvent>();
    /**
     * Last selected day; starts at the current time and is what onStart reloads around.
     */
    private Calendar calendar = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_entries_view);
        ButterKnife.bind(this);

        LayoutHelper.decor(this);
        calendarView.setOnMonthChangedListener(onMonthChangedListener());
        calendarView.setOnDateChangedListener(onDateSelectedListener());

        textViewTitle.setText(R.string.calendar);

    }

    @OnClick(R.id.title_text)
    public void mainMenuClicked() {
        MainMenuBuilder.showMainMenuDialog(this, getResources()
                .getString(R.string.app_name), getMenuEntryClass());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from another screen fetches the window around the last
        // selected day again.
        getEventFromDate(calendar);
        calendarView.setSelectedDate(calendar);
    }

    public void getEventFromDate(Calendar calendarMonthly) {
        // Page size requested; only page 1 is asked for, so at most this many events come back for
        // one window.
        int MAX_EVENT_IN_MONTH = 2000;
        Calendar calendarStartTime = Calendar.getInstance();
        // Base for the second counts sent below: the epoch.
        calendarStartTime.setTimeInMillis(0);

        Calendar calendarBeginPeriod = Calendar.getInstance();
        Calendar calendarEndPeriod = Calendar.getInstance();

        // The window runs from the 15th of the previous month to the 15th of the next. Calendar is
        // lenient: for January, MONTH - 1 is -1 and rolls back to December of the previous year,
        // and MONTH + 1 in December rolls into January. The five-argument set keeps seconds and
        // milliseconds from the current time.
        calendarBeginPeriod.set(calendarMonthly.get(Calendar.YEAR), calendarMonthly.get(Calendar.MONTH) - 1, 15, 0, 1);
        calendarEndPeriod.set(calendarMonthly.get(Calendar.YEAR), calendarMonthly.get(Calendar.MONTH) + 1, 15, 23, 59, 59);

        showInderterminateProgressBar();
        // Both bounds are sent as whole seconds since the epoch; for example, 1,000,000,500 ms
        // becomes 1,000,000 s after integer division.
        ServicesManager.getServerRequestBuilder()
                .buildCalendarServerRequest((calendarBeginPeriod.getTime().getTime() - calendarStartTime.getTime().getTime()) / 1000,
                        (calendarEndPeriod.getTime().getTime() - calendarStartTime.getTime().getTime()) / 1000,
                        MAX_EVENT_IN_MONTH,
                        1,
                        calendarServerRequestResponseListener())
                .asyncExecute();
    }

    public IServerRequest.ServerRequestListener<PaginableServerResponse<CalendarEventResponse>> calendarServerRequestResponseListener() {
        return new IServerRequest.ServerRequestListener<PaginableServerResponse<CalendarEventResponse>>() {
            @Override
            public void onServerRequestSuccess(PaginableServerResponse<CalendarEventResponse> viewEntriesResponse) {
                // The progress bar is hidden in all three outcomes: success, error and cancel.
                hideInderterminateProgressBar();
                // Replaces the previous window's events wholesale; the selected day's list is then
                // rebuilt from them and the buttons reset.
                calendarEventsInMonth = viewEntriesResponse.getResponseContent().getPostEvents();
                showEventOnCalendar(calendarEventsInMonth);
                displayEventInToday(calendarEventsInMonth, CalendarDay.from(calendar));
                refeshModerateAfterLoadding();
                // Set last, so selection mode is allowed only after the list and buttons have been
                // refreshed.
                loaddingSuccess = true;
            }

            @Override
            public void onServerRequestError(AppError error) {
                hideInderterminateProgressBar();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                hideInderterminateProgressBar();
            }
        };
    }


    @OnClick(R.id.save)
    public void saveClicked() {
        // Saving needs at least one ticked event; otherwise a dialog reports that none is
        // selected.
        if (calendarEventViewAdapter.getCheckedSize() > 0) {
            PermissionCheckHelper.calendarPermission(CalendarActivityView.this, new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    ArrayList<CalendarEvent> arrayList = calendarEventViewAdapter.getCheckedList();
                    // Stored in the field so onActivityResult can tell when the last launched save
                    // screen has returned.
                    totalEventCanSave = arrayList.size();
                    // Each checked event launches its own save activity with the same request code
                    // and is unticked at once; two ticked events start two activities and leave
                    // the counter at 2.
                    for (int i = 0; i < totalEventCanSave; i++) {
                        Intent intent = CalendarEventHelper.saveToPhone(arrayList.get(i));
                        startActivityForResult(intent, CalendarEventHelper.SAVE_EVENT_RESULT);
                        calendarEventViewAdapter.clearChecked(arrayList.get(i));
                    }
                    // Selection mode ends here, but the buttons switch back only once every save
                    // result has arrived.
                    isModerate = false;
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    showPermissionDenied(deniedPermissions);
                }
            });
        }else {
            DialogHelper.showDialog(this, getResources().getString(R.string.flag_no_event_selected));
        }
    }

    @OnClick(R.id.moderate)
    public void onModeateClicked() {
        // Ignored until a load for the current window has succeeded.
        if (loaddingSuccess) {
            calendarEventViewAdapter.moderateItem(true);
            textViewModerate.setVisibility(View.GONE);
            textViewSave.setVisibility(View.VISIBLE);
            isModerate = true;
        }
    }

    /**
     * Puts the buttons back to the moderate state after each load, matching the freshly built
     * adapter, which starts outside selection mode.
     */
    public void refeshModerateAfterLoadding() {
        textViewModerate.setVisibility(View.VISIBLE);
        textViewSave.setVisibility(View.GONE);
        isModerate = false;
    }

    public OnMonthChangedListener onMonthChangedListener() {
        return new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Cleared before the request, so selection cannot start while the new month is
                // loading.
                loaddingSuccess = false;
                getEventFromDate(date.getCalendar());
            }
        };
    }

    public OnDateSelectedListener onDateSelectedListener() {
        return new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Filters the already loaded window without a new request; the rebuilt adapter is
                // then given the current selection mode.
                displayEventInToday(calendarEventsInMonth, date);
                calendarEventViewAdapter.moderateItem(isModerate);
            }
        };
    }

    /**
     * Marks each day that has at least one event; days shared by several events are passed as is,
     * and a new decorator is added on each load.
     */
    public void showEventOnCalendar(ArrayList<CalendarEvent> calendarEvents) {
        ArrayList<CalendarDay> calendarDays = new ArrayList<>();
        for (CalendarEvent calendarEvent : calendarEvents) {
            calendarDays.add(CalendarDay.from(calendarEvent.getCalendar()));
        }
        calendarView.addDecorator(new EventDecorator(calendarDays));
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back press only leaves the mode and unticks all events instead of
        // closing the screen.
        if (!isModerate) {
            super.onBackPressed();
        } else {
            textViewSave.setVisibility(View.GONE);
            textViewModerate.setVisibility(View.VISIBLE);
            textViewModerate.setText(getString(R.string.save_event));
            calendarEventViewAdapter.moderateItem(false);
            calendarEventViewAdapter.clearChecked();
            isModerate = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returning save screen decrements the counter, and at zero or below the buttons and
        // adapter go back to normal; with three saves, only the third result switches them.
        if (requestCode == CalendarEventHelper.SAVE_EVENT_RESULT) {
            totalEventCanSave--;
            if (totalEventCanSave <= 0) {
                textViewModerate.setVisibility(View.VISIBLE);
                textViewSave.setVisibility(View.GONE);
                textViewModerate.setText(getString(R.string.save_event));
                calendarEventViewAdapter.moderateItem(false);
            }
        }
    }

    @Override
    public void onClicked(CalendarEvent calendarEvent) {
        // Opening the event's forum post list happens only outside selection mode.
        if (!isModerate)
            NavigationActivityHelper.startForumsPostList(this, calendarEvent.getNodeId(), null);
    }


    /**
     * Keeps the events for which compare(day) is true, records day as the selected date and swaps
     * in a fresh adapter in normal mode; no match gives an empty list.
     */
    public void displayEventInToday(ArrayList<CalendarEvent> eventArrayList, CalendarDay day) {
        ArrayList<CalendarEvent> calendarEventInDay = new ArrayList<CalendarEvent>();
        for (CalendarEvent calendarEvent : eventArrayList) {
            if (calendarEvent.compare(day)) {
                calendarEventInDay.add(calendarEvent);
            }
        }
        // Becomes the day that onStart reloads around and that the next successful load lists.
        calendar = day.getCalendar();
        textViewModerate.setText(getString(R.string.save_event));
        calendarEventViewAdapter = new CalendarEventViewAdapter(this, calendarEventInDay, this);
        calendarEventViewAdapter.moderateItem(false);
        listViewEvent.setAdapter(calendarEventViewAdapter);
    }

    /**
     * Formats as day/month/year hour:minute:second; Calendar.MONTH is zero-based, so March prints
     * as 2.
     */
    public String printCalendar(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    }
}
