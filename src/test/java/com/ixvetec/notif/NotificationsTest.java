/*
 * Tests the notifications list screen against a local forum server. open() starts the server, logs
 * in with the user name followed by 123 as the password, builds the activity, and waits until the
 * list has more than one row or the empty-data view is visible. row() and total() find a
 * Notification in the list by its name and read its count. One test checks the counts, a refresh
 * after records are added on the server, and the screen that each row type starts; the other
 * checks the empty text for a member with no notifications.
 */
package com.ixvetec.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.AlbumListActivity;
import com.ixvetec.activity.NotificationsListActivity;
import com.ixvetec.activity.NotificationsSubList;
import com.ixvetec.activity.PrivateMessagesTab;
import com.ixvetec.activity.ProfileFriendsList;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.model.beans.Notification;

import forum.ForumServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ForumServer server;

    @After
    public void stop() {
        // open() assigns server, so each test here calls it first.
        server.stop();
    }

    private NotificationsListActivity open(String user) throws Exception {
        server = ForumTestSupport.startForum();
        ForumTestSupport.login(user, user + "123");
        NotificationsListActivity activity = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        ForumTestSupport.waitFor(() -> activity.getListView().getCount() > 1
                || activity.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The list position of the row of that type, or -1. */
    private static int row(ListView list, String name) {
        // The instanceof check skips rows that are not Notification items; the first match wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Notification && name.equals(((Notification) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static int total(ListView list, String name) {
        // A row that is absent counts as 0, so a count can grow from nothing; the total arrives as
        // a string and is parsed.
        return row(list, name) < 0 ? 0 : Integer.parseInt(((Notification) list.getItemAtPosition(row(list, name))).getTotal());
    }

    @Test
    public void memberSeesCounts_refreshShowsWhatWasSentToHim_andEachTypeOpensItsScreen() throws Exception {
        NotificationsListActivity activity = open("alice");
        ListView list = activity.getListView();
        View cell = list.getAdapter().getView(row(list, "pmunread"), null, list);
        assertEquals("2", ((TextView) cell.findViewById(R.id.notification_count)).getText().toString());
        assertEquals("Unread private messages", ((TextView) cell.findViewById(R.id.notification_phrase)).getText().toString());
        assertEquals(1, total(list, "pcunreadcount"));
        // The counts are read before records are added, so the refresh is checked as a difference
        // of one, whatever the seed held.
        int visitorMessages = total(list, "vmunreadcount");
        int friendRequests = total(list, "friendreqcount");

        // a visitor message and a friend request to alice (2), as the profile screens store them
        server.list("visitormessages").put(new JSONObject().put("vmid", 900).put("userid", 2).put("postuserid", 3).put("state", "visible"));
        server.list("friendrequests").put(new JSONObject().put("userid", 4).put("relationid", 2));
        // onRefresh fetches again; the test waits on the friend-request count, then checks the
        // visitor-message count without a wait of its own, since both come from the same refresh.
        activity.onRefresh();
        ForumTestSupport.waitFor(() -> total(list, "friendreqcount") == friendRequests + 1);
        assertEquals(visitorMessages + 1, total(list, "vmunreadcount"));
        assertEquals(2, total(list, "pmunread"));

        // LinkedHashMap keeps the click order; the intent from the last entry, Subscription, is
        // kept to build the sub-list afterwards.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("pmunread", PrivateMessagesTab.class);
        routes.put("vmunreadcount", ProfileTab.class);
        routes.put("friendreqcount", ProfileFriendsList.class);
        routes.put("pcunreadcount", AlbumListActivity.class);
        routes.put("Subscription", NotificationsSubList.class);
        Intent started = null;
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            list.performItemClick(null, row(list, route.getKey()), 0);
            started = shadowOf(activity).getNextStartedActivity();
            // The row name is the assertion message, so a failure says which route went wrong.
            assertEquals(route.getKey(), route.getValue().getName(), started.getComponent().getClassName());
            if (route.getValue() == ProfileTab.class) {
                // The visitor-message row opens the profile tab with the visitor-messages action
                // and the member's own id, 2.
                assertEquals(ProfileTab.SHOW_VISITOR_MESSAGES_ACTION, started.getAction());
                assertEquals("2", started.getStringExtra(ProfileTab.INTENT_EXTRA_USER_ID));
            }
        }
        NotificationsSubList subList = Robolectric.buildActivity(NotificationsSubList.class, started).setup().get();
        assertEquals("Subscription", ((TextView) subList.findViewById(R.id.title_text)).getText().toString());
        cell = subList.getListAdapter().getView(0, null, subList.getListView());
        assertEquals("Subscriptions with new replies", ((TextView) cell.findViewById(R.id.notification_phrase)).getText().toString());
    }

    @Test
    public void memberWithNoneSeesTheEmptyText() throws Exception {
        TextView empty = (TextView) open("carol").findViewById(R.id.no_data_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(empty.getContext().getString(R.string.notifications_empty_list), empty.getText().toString());
    }
}
