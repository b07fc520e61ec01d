/*
 * Runs the calendar list and month screens against the seeded forum: each test starts a fresh
 * forum, logs in as alice, opens an activity and waits for its events to load. The save path goes
 * through checkAndSave, which switches to moderate mode, checks rows, presses save and turns the
 * insert Intents the app starts for the device calendar into "title@begin-millis" strings. Whether
 * an Intent is started at all depends on the calendar permissions, which a test grants or leaves
 * denied beforehand.
 */
package com.ixvetec.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.CalendarActivityList;
import com.ixvetec.activity.CalendarActivityView;
import com.ixvetec.activity.ForumsPostList;
import com.ixvetec.model.beans.Event;
import com.ixvetec.util.CalendarEventHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import forum.ForumServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private ForumServer server;

    @Before
    public void start() throws Exception {
        server = ForumTestSupport.startForum();
        ForumTestSupport.login("alice", "alice123");
    }

    @After
    public void stop() {
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce re-enable clicks
        server.stop();
        // MAX_EVENT_IN_FUTURE is a static that a test may lower, so it is set back to 20 for the
        // next test in the same run.
        CalendarActivityList.MAX_EVENT_IN_FUTURE = 20;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are Event beans, read in adapter order.
            titles.add(((Event) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Moderate, check rows, save: the titles of the insert Intents started, in order. */
    private static List<String> checkAndSave(Activity activity, ListView list, int... rows) {
        // Drains Intents started earlier so the loop after save sees only the inserts from this
        // save.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        activity.findViewById(R.id.moderate).performClick();
        for (int row : rows) {
            // getView with a null convertView builds a fresh row for that position; clicking its
            // check marks that event as selected.
            list.getAdapter().getView(row, null, list).findViewById(R.id.event_check).performClick();
        }
        // Lets posted click handling run before save, so the save click is not swallowed by the
        // click debounce.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.save).performClick();
        List<String> saved = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertEquals(CalendarEventHelper.SAVE_EVENT_RESULT, next.requestCode);
            assertEquals(Intent.ACTION_INSERT, next.intent.getAction());
            // Each popped Intent goes to the front of the list, reversing the pop order; a missing
            // begin time shows as 0.
            saved.add(0, next.intent.getStringExtra(CalendarContract.Events.TITLE)
                    + "@" + next.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        }
        return saved;
    }

    private static void grantCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Test
    public void upcomingEventsArePagedFromNow_andCheckedOnesSavedOneIntentEach() {
        // With the static lowered to 2 the list must still end with all five upcoming events,
        // which is the paging the test name refers to.
        CalendarActivityList.MAX_EVENT_IN_FUTURE = 2;
        CalendarActivityList activity = Robolectric.buildActivity(CalendarActivityList.class).setup().get();
        ListView list = activity.getListView();
        ForumTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(List.of("Forum anniversary", "Spring meetup", "Moderator meeting", "Photo contest deadline", "Summer meetup"), titles(list));

        grantCalendar();
        // Rows 0 and 3 are "Forum anniversary" and "Photo contest deadline"; exactly one insert
        // Intent is started for each.
        assertEquals(List.of("Forum anniversary@1930500000000", "Photo contest deadline@1932505200000"), checkAndSave(activity, list, 0, 3));
        shadowOf(Looper.getMainLooper()).idle();
        // A second save straight after the first finds nothing checked and shows the
        // no-event-selected dialog.
        activity.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.flag_no_event_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void savingWithTheCalendarPermissionDeniedShowsTheDeniedToast() {
        ActivityController<CalendarActivityList> controller = Robolectric.buildActivity(CalendarActivityList.class).setup();
        ListView list = controller.get().getListView();
        ForumTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        // Without the permission no insert Intent is started, so the list of saved events is empty
        // and the rationale dialog shows instead.
        assertTrue(checkAndSave(controller.get(), list, 1).isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the rationale
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume(); // back from the system's permission prompt, nothing allowed
        // Both denials are reported in one toast, the read message and the write message joined by
        // a newline.
        assertEquals(list.getContext().getString(R.string.read_calendar_denied) + "\n" + list.getContext().getString(R.string.write_calendar_denied),
                ShadowToast.getTextOfLatestToast());
    }

    private static List<CheckedTextView> dottedDays(View view, List<CheckedTextView> found) {
        // A day counts as marked when it is a visible CheckedTextView whose text carries a DotSpan
        // over its first character; hidden cells are skipped.
        if (view instanceof CheckedTextView && view.getVisibility() == View.VISIBLE && ((CheckedTextView) view).getText() instanceof Spanned
                && ((Spanned) ((CheckedTextView) view).getText()).getSpans(0, 1, DotSpan.class).length > 0) {
            found.add((CheckedTextView) view);
        }
        // The loop condition also checks for ViewGroup, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dottedDays(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void monthViewMarksEventDays_listsAChosenDay_opensPostList_andSaves() {
        CalendarActivityView activity = Robolectric.buildActivity(CalendarActivityView.class).setup().get();
        // loaddingSuccess is polled again after the month change because moving the calendar
        // starts a new load.
        ForumTestSupport.waitFor(() -> activity.loaddingSuccess);
        MaterialCalendarView calendarView = (MaterialCalendarView) activity.findViewById(R.id.calendarView);
        calendarView.setCurrentDate(CalendarDay.from(2031, 2, 1));
        ForumTestSupport.waitFor(() -> activity.loaddingSuccess && dottedDays(calendarView, new ArrayList<>()).size() == 3);
        List<CheckedTextView> days = dottedDays(calendarView, new ArrayList<>());
        // Three days are dotted in that month, read in view-tree order: 5, 12 and 28.
        assertEquals("[5, 12, 28]", days.stream().map(d -> d.getText().toString()).toList().toString());

        // Day 12 lists its two events in lv_event.
        days.get(1).performClick();
        ListView dayList = (ListView) activity.findViewById(R.id.lv_event);
        assertEquals(List.of("Spring meetup", "Moderator meeting"), titles(dayList));
        // Opening the second event starts ForumsPostList for the event's forum node, here "4".
        dayList.getAdapter().getView(1, null, dayList).performClick();
        Intent postList = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumsPostList.class.getName(), postList.getComponent().getClassName());
        assertEquals("4", postList.getStringExtra("INTENT_EXTRA_NODE_ID"));

        grantCalendar();
        // Both events of the chosen day are saved, one insert Intent each, with their own begin
        // times.
        assertEquals(List.of("Spring meetup@1931076000000", "Moderator meeting@1931108400000"), checkAndSave(activity, dayList, 0, 1));
    }
}
