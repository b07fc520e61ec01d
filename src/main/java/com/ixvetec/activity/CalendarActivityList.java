/*
 * Shows a paged list of upcoming calendar events from the server and lets the user pick events to
 * add to the device calendar. onStart builds the request and a PaginableListAdapter that wraps a
 * CalendarListAdapter, and onResume runs the request. The response listener hides the progress bar
 * shown at build time and records a successful load. The moderate button, which works only after a
 * successful load, switches the adapter into selection mode and swaps in the save button. Save
 * asks for calendar permission, launches one insert activity per checked event, and
 * onActivityResult counts the returns before restoring the buttons. Back leaves selection mode
 * before it leaves the screen.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gun0912.tedpermission.PermissionListener;
import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.model.beans.CalendarEventResponse;
import com.ixvetec.model.beans.Event;
import com.ixvetec.model.helper.EvenListExtractor;
import com.ixvetec.model.helper.PermissionCheckHelper;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.CalendarEventHelper;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.LayoutHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.CalendarListAdapter;
import com.ixvetec.view.CalendarViewAdapter;
import com.ixvetec.view.PaginableListAdapter;
import com.ixvetec.view.PaginableListView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivityList extends BaseListActivity implements CalendarViewAdapter.EventClickListener {

    /**
     * Page size passed to the calendar request.
     */
    public static int MAX_EVENT_IN_FUTURE = 20;
    /**
     * Passed as the end-time argument of the request.
     */
    public static int NO_END_TIME = -1;
    @BindView(android.R.id.list)
    PaginableListView paginableListView;
    CalendarListAdapter calendarListAdapter;
    PaginableServerRequest<CalendarEventResponse> paginableServerRequest;
    @BindView(R.id.title_text)
    TextView textViewTitle;
    @BindView(R.id.moderate)
    TextView textViewModerate;
    @BindView(R.id.save)
    TextView textViewSave;
    PaginableListAdapter pagingableListAdapter;
    /**
     * True while selection mode is on; the page listener, back handling and event clicks all read
     * it.
     */
    boolean isModerate = false;
    /**
     * Number of insert activities still expected to come back through onActivityResult.
     */
    private int totalEventCanSave = 0;
    /**
     * Set only by a successful response; it gates entering selection mode.
     */
    private boolean loaddingSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar_entries_list);

        // Must follow setContentView so that the bound views exist when they are looked up.
        ButterKnife.bind(this);
        LayoutHelper.decor(this);

        textViewTitle.setText(R.string.calendar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen rebuilds the request and both
        // adapters.
        showCommingEvent(Calendar.getInstance());
    }

    /**
     * The passed Calendar is reset to epoch 0, so its original value is ignored and the first
     * request argument is the current time in seconds; e.g. 5,000,000 ms gives 5000. The progress
     * bar shown here is hidden by the response listener.
     */
    public void showCommingEvent(Calendar calendar) {

        Calendar now = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        showInderterminateProgressBar();
        paginableServerRequest = ServicesManager.getServerRequestBuilder().buildCalendarServerRequest((now.getTime().getTime() - calendar.getTime().getTime()) / 1000, NO_END_TIME, MAX_EVENT_IN_FUTURE, 1, calendarServerRequestResponseListener());
        calendarListAdapter = new CalendarListAdapter(this);
        // calendarServerRequestResponseListener returns a new listener on each call, so the
        // request and the paging adapter get separate instances.
        pagingableListAdapter = new PaginableListAdapter<>(this, paginableListView, calendarListAdapter, paginableServerRequest, new EvenListExtractor(), calendarServerRequestResponseListener());
        getListView().setAdapter(pagingableListAdapter);
        pagingableListAdapter.refresh();

        // Re-applies the current selection mode after each page load so newly shown rows match
        // isModerate.
        pagingableListAdapter.setOnPageChangedListener(pagingableListAdapter.new OnPageChangedListener() {
            @Override
            public void onPageChanged(int pageNumber) {

                calendarListAdapter.moderateItem(isModerate);
            }
        });

        calendarListAdapter.setEventClickListener(this);
    }

    @OnClick(R.id.title_text)
    public void mainMenuClicked() {
        MainMenuBuilder.showMainMenuDialog(this, getResources().getString(R.string.app_name), getMenuEntryClass());
    }

    /**
     * Each outcome hides the progress bar to balance the show in showCommingEvent; only success
     * allows selection mode.
     */
    public IServerRequest.ServerRequestListener<PaginableServerResponse<CalendarEventResponse>> calendarServerRequestResponseListener() {
        return new IServerRequest.ServerRequestListener<PaginableServerResponse<CalendarEventResponse>>() {

            @Override
            public void onServerRequestSuccess(PaginableServerResponse<CalendarEventResponse> calendarResponsePaginableServerResponse) {

                hideInderterminateProgressBar();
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

    /**
     * With no checked events, only shows a message; otherwise asks for calendar permission before
     * saving.
     */
    @OnClick(R.id.save)
    public void saveClicked() {

        if (calendarListAdapter.getCheckedSize() > 0) {

            PermissionCheckHelper.calendarPermission(this, new PermissionListener() {
                @Override
                public void onPermissionGranted() {

                    Intent intent;
                    ArrayList<Event> arrayList = calendarListAdapter.getCheckedList();
                    totalEventCanSave = arrayList.size();
                    // Starts one insert activity per checked event, all with the same request
                    // code, and unchecks each one; totalEventCanSave holds the number of results
                    // still expected.
                    for (int i = 0; i < totalEventCanSave; i++) {
                        intent = CalendarEventHelper.saveToPhone(arrayList.get(i));
                        startActivityForResult(intent, CalendarEventHelper.SAVE_EVENT_RESULT);
                        calendarListAdapter.clearChecked(arrayList.get(i));
                    }
                    // Leaves selection mode at once; the button swap waits until all results have
                    // come back in onActivityResult.
                    isModerate = false;
                    calendarListAdapter.moderateItem(isModerate);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    showPermissionDenied(deniedPermissions);
                }
            });
        } else {

            DialogHelper.showDialog(this, getResources().getString(R.string.flag_no_event_selected));
        }
    }

    /**
     * Ignored until a load has succeeded.
     */
    @OnClick(R.id.moderate)
    public void onModeateClicked() {

        if (loaddingSuccess) {
            isModerate = true;
            calendarListAdapter.moderateItem(isModerate);
            textViewModerate.setVisibility(View.GONE);
            textViewSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In selection mode, back restores the moderate button, clears every check and stays on the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (!isModerate) {
            super.onBackPressed();
        } else {
            isModerate = false;
            textViewSave.setVisibility(View.GONE);
            textViewModerate.setVisibility(View.VISIBLE);
            textViewModerate.setText(getString(R.string.save_event));
            calendarListAdapter.moderateItem(isModerate);
            calendarListAdapter.clearChecked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each returning insert activity lowers the counter whatever its result code; e.g. saving
        // 3 events needs 3 returns before the save button is hidden and moderate is shown again.
        if (requestCode == CalendarEventHelper.SAVE_EVENT_RESULT) {
            totalEventCanSave--;
            if (totalEventCanSave <= 0) {
                textViewModerate.setVisibility(View.VISIBLE);
                textViewSave.setVisibility(View.GONE);
                textViewModerate.setText(getString(R.string.save_event));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs before onResume, so paginableServerRequest has already been built here.
        paginableServerRequest.asyncExecute();
    }

    @Override
    public void onClicked(Event event) {

        // Opens the event's forum post list only outside selection mode; in selection mode this
        // method does nothing.
        if (!isModerate) {

            NavigationActivityHelper.startForumsPostList(this, event.getNodeId(), null);
        }
    }
}
