/*
 * Tests the profile tab screen and its lists under Robolectric against a local forum server.
 * Custom shadows let the real TabActivity and TabHost run, and EmbeddedActivities takes the place
 * of LocalActivityManager: it builds each tab's activity once through an ActivityController and
 * pauses and resumes them as tabs switch. open() logs in, sets an ignore-list marker and waits for
 * tab content and the menu checks; menu() opens the right-hand menu and may click an entry. The
 * tests cover the tabs and fields, friends, friend requests, bans, ignoring and unignoring, and a
 * visitor message that appears after returning.
 */
package com.ixvetec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.activity.ProfileFriendsList;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.activity.ProfileVisitorMessagesList;
import com.ixvetec.activity.VisitorMessagePublishFormActivity;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.ApiForumResponse;
import com.ixvetec.model.beans.CurrentUserInfo;
import com.ixvetec.model.beans.Notification;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.util.ServicesManager;

import forum.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProfileTest.RealTabActivity.class, ProfileTest.RealTabHost.class, ProfileTest.RealTabSpec.class,
		ProfileTest.EmbeddedActivities.class})
public class ProfileTest {

	/** Robolectric's own TabActivity and TabHost shadows fake the tabs; these let the real ones run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// It declares no implementations, so the real TabSpec methods run.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Runs a TabActivity's embedded activities (the host's job, which Robolectric lacks) through ActivityControllers. */
	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * Children keyed by tab id; each one is built at most once and reused on later switches.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
		/**
		 * The child that is currently resumed, or null before the first tab starts.
		 */
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				// Built from the intent's component class and taken through create, start and
				// postCreate; resuming is left to the switch below, so only the selected child
				// gets resumed.
				child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.create().start().postCreate(null);
				children.put(id, child);
			}
			// Switching pauses the previous child first; starting the same id again changes no
			// lifecycle state and just returns its window.
			if (current != child) {
				dispatchPause(false);
				current = child.resume();
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for an id that was never started.
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			// Only the current child resumes with the host; the others stay paused.
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null) {
				current.pause();
			}
		}

		/**
		 * Stop and destroy do nothing here, so children are never stopped or destroyed, even when
		 * the host is.
		 */
		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}
	}

	private ForumServer forum;
	// Keeps the last ProfileTab so a test can drive its lifecycle: destroy it before reopening, or
	// restart it to simulate coming back.
	private ActivityController<ProfileTab> controller;

	@Before
	public void setUp() throws Exception {
		forum = ForumTestSupport.startForum();
	}

	@After
	public void tearDown() {
		forum.stop();
	}

	/** Logs in and opens a profile (own when userId is null) as the app does; waits for the tabs and the menu checks. */
	private ProfileTab open(String user, String userId) {
		ForumTestSupport.login(user, user + "123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileTab.class);
		if (userId != null) {
			intent.putExtra(ProfileTab.INTENT_EXTRA_USER_ID, userId);
		}
		// replaced by the ignore list once the app has fetched its usernames
		CurrentUserInfo.setIgnorelist(Arrays.asList("-"));
		controller = Robolectric.buildActivity(ProfileTab.class, intent).setup();
		ProfileTab tab = controller.get();
		// Waits for the '-' marker to be replaced, for a current tab view that is not a bare
		// ListView, and for the progress bar to go away.
		ForumTestSupport.waitFor(() -> CurrentUserInfo.existInIgnoreList("-") == -1 && tab.tabHost.getCurrentView() != null && !(tab.tabHost.getCurrentView() instanceof ListView)
				&& tab.findViewById(R.id.indeterminate_progress_bar).getVisibility() != View.VISIBLE);
		return tab;
	}

	/** Opens the right menu and returns its titles; picks the one named, if any. */
	private List<String> menu(ProfileTab tab, String pick) {
		tab.imageViewRightMenu.performClick();
		// Rows are built from the adapter and clicked directly; clicking the chosen one does not
		// stop the loop, so every title is still collected.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((android.widget.TextView) row).getText().toString());
			if (titles.get(i).equals(pick)) {
				row.performClick();
			}
		}
		return titles;
	}

	private String ignoreList(int userId) {
		try {
			// Checked JSON errors are wrapped so this can be called inside waitFor lambdas.
			return forum.find("users", "userid", userId).getJSONArray("ignorelist").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void ownProfileOpensWithTabsFromTheMemberChain() {
		ProfileTab tab = open("alice", null);
		// One's own profile has four tabs; the about list has four fields, and the value of the
		// second is checked.
		assertEquals(4, tab.tabHost.getTabWidget().getTabCount());
		Activity about = tab.getLocalActivityManager().getActivity(ProfileTab.TAB_ABOUT);
		ListAdapter fields = ((ProfileAboutList) about).getListView().getAdapter();
		assertEquals(4, fields.getCount());
		assertEquals("Registered Users", ((java.util.Map.Entry<?, ?>) fields.getItem(1)).getValue());
		// one's own avatar offers a new picture
		fields.getView(0, null, ((ProfileAboutList) about).getListView()).findViewById(R.id.profile_avatar).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_button) != null);
	}

	@Test
	public void friendListAloneShowsOwnFriendsAndOpensTheirProfiles() {
		ForumTestSupport.login("alice", "alice123");
		ProfileFriendsList list = Robolectric.buildActivity(ProfileFriendsList.class).setup().get();
		ForumTestSupport.waitFor(() -> list.getListAdapter().getCount() == 2);
		assertEquals("bob", list.getListAdapter().getItem(1));
		// a tap opens that friend's profile
		list.getListView().performItemClick(null, 1, 1);
		// The start is recorded on the application, not on the list activity, so the intent is
		// read from the application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProfileTab.class.getName(), started.getComponent().getClassName());
		assertEquals("3", started.getStringExtra(ProfileTab.INTENT_EXTRA_USER_ID));
	}

	@Test
	public void friendRequestIsStoredOnceAndNotified() throws Exception {
		// The admin opens user 4's profile; the first request stores a friendrequests row for user
		// 1 with relationid 4.
		ProfileTab tab = open("admin", "4");
		menu(tab, "Add as friend");
		ForumTestSupport.waitFor(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, forum.find("friendrequests", "userid", 1).getInt("relationid"));
		ShadowToast.reset();
		// A second request adds no row and shows no toast; the wait on the progress bar is the
		// only sign that it has finished.
		menu(tab, "Add as friend");
		ForumTestSupport.waitFor(() -> tab.findViewById(R.id.indeterminate_progress_bar).getVisibility() != View.VISIBLE);
		assertEquals(1, forum.list("friendrequests").length());
		assertEquals(0, ShadowToast.shownToastCount());
		// then carol's notifications count it
		ForumTestSupport.login("carol", "carol123");
		List<ApiForumResponse> got = new ArrayList<>();
		// Logged in as the other member, a bare forum request returns its notifications, with the
		// friend request first and a total of 1.
		ServicesManager.getServerRequestBuilder().buildForumServerRequest(new IServerRequest.ServerRequestListener<ApiForumResponse>() {
			public void onServerRequestSuccess(ApiForumResponse r) {
				got.add(r);
			}

			public void onServerRequestError(AppError e) {
			}

			public void onServerRequestCanceled() {
			}
		}).asyncExecute();
		ForumTestSupport.waitFor(() -> !got.isEmpty());
		Notification request = got.get(0).getNotifications().get(0);
		assertEquals("friendreqcount", request.getName());
		assertEquals("1", request.getTotal());
	}

	@Test
	public void adminBansIntoAChosenGroup() throws Exception {
		// The admin opens user 3's profile; the ban dialog's form holds a group Spinner followed
		// by a reason field.
		ProfileTab tab = open("admin", "3");
		assertTrue(menu(tab, "Ban user").contains("Ban user"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		Spinner groups = (Spinner) form.getChildAt(0);
		// Selects position 1 by calling the listener directly; the user's stored group id then
		// becomes 8.
		groups.getOnItemSelectedListener().onItemSelected(groups, null, 1, 1);
		((EditText) form.getChildAt(1)).setText("spam");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ForumTestSupport.waitFor(() -> "The user is banned.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, forum.find("users", "userid", 3).getInt("usergroupid"));
		assertEquals("spam", forum.find("users", "userid", 3).getString("banreason"));
		// The first screen is destroyed before reopening; the new profile no longer offers to ban
		// the banned user.
		controller.pause().stop().destroy();
		assertFalse(menu(open("admin", "3"), null).contains("Ban user"));
	}

	@Test
	public void ignoreThenUnignoreSavesTheList() throws Exception {
		ProfileTab tab = open("admin", "3");
		menu(tab, "Ignore");
		// The ignore list the server stores for user 1 becomes [3].
		ForumTestSupport.waitFor(() -> ignoreList(1).equals("[3]"));
		// a usernames answer with another top-level entry still gives the next profile its ignore list
		ForumServer.Handler names = forum.handlers.get("user.fetchUsernames");
		// Wraps the stored handler so every usernames answer gets an extra "debug" entry; open()
		// only returns once the ignore list has replaced the marker.
		forum.handlers.put("user.fetchUsernames", c -> ((JSONObject) names.handle(c)).put("debug", "2 queries"));
		controller.pause().stop().destroy();
		tab = open("admin", "3");
		menu(tab, "Stop ignoring");
		ForumTestSupport.waitFor(() -> ignoreList(1).equals("[]"));
	}

	@Test
	public void refusedIgnoreShowsTheMessageAndReverts() throws Exception {
		ProfileTab tab = open("bob", "1");
		// A member viewing user 1 sees only these two entries; the server refuses, its message is
		// shown, the list stays empty and Ignore is offered again.
		assertEquals(Arrays.asList("Add as friend", "Ignore"), menu(tab, "Ignore"));
		ForumTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals("You may not ignore this member.", shadowOf((AlertDialog) message).getMessage().toString());
		assertEquals("[]", ignoreList(3));
		assertTrue(menu(tab, null).contains("Ignore"));
	}

	@Test
	public void visitorMessageShowsOnReturn() {
		ProfileTab tab = open("alice", "3");
		tab.tabHost.setCurrentTabByTag("messages");
		tab.findViewById(R.id.topbar_button).performClick();
		// The top-bar button on the messages tab starts the compose form for a result; its intent
		// is taken from the tab's shadow.
		Intent compose = ((ShadowActivity) Shadow.extract(tab)).getNextStartedActivityForResult().intent;
		VisitorMessagePublishFormActivity form = Robolectric.buildActivity(VisitorMessagePublishFormActivity.class, compose).setup().get();
		((EditText) form.findViewById(R.id.publish_body)).setText("Hello bob");
		form.onClickSubmit(null);
		ForumTestSupport.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Takes the host through pause, stop, restart and resume; dispatchResume resumes the
		// messages child, whose list then shows two items with the new message first as name,
		// newline, body.
		controller.pause().stop().restart().start().resume();
		ProfileVisitorMessagesList messages = (ProfileVisitorMessagesList) tab.getLocalActivityManager().getActivity("messages");
		ForumTestSupport.waitFor(() -> messages.getListAdapter().getCount() == 2);
		assertEquals("alice\nHello bob", messages.getListAdapter().getItem(0));
	}
}
