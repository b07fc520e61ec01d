/*
 * Exercises the home activity stream screen under Robolectric against a forum server that setUp
 * starts and tearDown stops for every test. Each test either logs in through ForumTestSupport or
 * stays a guest, then builds the activity and polls until the list shows rows, because the stream
 * loads in the background. The helpers read item titles from the adapter after the header rows,
 * and choose a filter and a content type in the filter dialog by their radio positions. The tests
 * then check the list contents, which bars and buttons are visible, which activity was started and
 * what the alerts say.
 */
package com.ixvetec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.AlbumListActivity;
import com.ixvetec.activity.CalendarActivityList;
import com.ixvetec.activity.CalendarActivityView;
import com.ixvetec.activity.GlobalSearchOptionsActivity;
import com.ixvetec.activity.Login;
import com.ixvetec.activity.NotificationsListActivity;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.VBAdMobLayout;

import forum.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityStreamTest {

	/**
	 * A new server for each test; a test may edit its state before the activity is built, as the
	 * ads test does.
	 */
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = ForumTestSupport.startForum();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityStream openHome() {
		// setup() takes the activity through create, start and resume, but the stream arrives
		// later, so the wait below is what lets titles() see real rows.
		final ActivityStream home = Robolectric.buildActivity(ActivityStream.class).setup().get();
		ForumTestSupport.waitFor(() -> !titles(home).isEmpty());
		return home;
	}

	private static List<String> titles(ActivityStream home) {
		ListAdapter adapter = home.getListView().getAdapter();
		List<String> titles = new ArrayList<>();
		// Adapter positions include the header views, so counting starts at getHeaderViewsCount()
		// and only ActivityItem rows are cast.
		for (int i = home.getListView().getHeaderViewsCount(); i < adapter.getCount(); i++) {
			titles.add(((ActivityItem) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** Picks a filter and a content type in the filter dialog and closes it; returns the dialog. */
	private static Dialog pickFilter(ActivityStream home, int filterCode, int typeCode) {
		// Each click opens a new dialog, so getLatestDialog is the one just shown.
		home.filterButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RadioGroup filter = (RadioGroup) dialog.findViewById(R.id.activity_menu_filter);
		RadioGroup type = (RadioGroup) dialog.findViewById(R.id.activity_menu_content_type);
		// The codes are child indexes inside each RadioGroup; the id to check is looked up from
		// the child at that position.
		filter.check(filter.getChildAt(filterCode).getId());
		type.check(type.getChildAt(typeCode).getId());
		// The close button is what applies the choice, so callers wait afterwards for the reloaded
		// list.
		dialog.findViewById(R.id.activity_menu_close).performClick();
		return dialog;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void memberSeesRecentActivityWithRoundedAvatars() {
		ForumTestSupport.login("alice", "alice123");
		ActivityStream home = openHome();

		assertEquals(Arrays.asList("Help with settings", "Sunset at the lake", "My first blog entry",
				"Forum rules updated", "Welcome to the forum", "Weekend meetup"), titles(home));
		// Builds the first item row (the position right after the headers) straight from the
		// adapter so its labels can be read.
		View row = home.getListView().getAdapter().getView(home.getListView().getHeaderViewsCount(), null,
				home.getListView());
		assertEquals("carol", text(row, R.id.activity_row_who));
		assertEquals("Help with settings", text(row, R.id.activity_row_what));
		assertEquals("Support", text(row, R.id.activity_row_where));
		final ImageView avatar = (ImageView) row.findViewById(R.id.activity_row_avatar);
		// The forum's avatar is 64 px square (the placeholders are 48), shown with its corners cut.
		ForumTestSupport.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		// Alpha 0 at the top-left pixel and 0xff at the centre (32 is half of 64) check the
		// rounded corners, not just the size.
		Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
		assertEquals(0xff, Color.alpha(bitmap.getPixel(32, 32)));
		// A logged-in member gets no message bar, a visible logout button, and with the seeded ads
		// setting an empty ad container.
		assertEquals(View.GONE, home.messageBar.getVisibility());
		assertEquals(View.VISIBLE, home.logoutButton.getVisibility());
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.adscontainer)).getChildCount());
	}

	@Test
	public void filterDialogPicksPopularForums() {
		ForumTestSupport.login("alice", "alice123");
		final ActivityStream home = openHome();

		// TOP_OPTION_ITEM with FORUMS_TYPE_OPTION_ITEM gives the label "POPULAR - FORUMS" in the
		// filter bar, as checked below.
		Dialog dialog = pickFilter(home, ActivityStream.TOP_OPTION_ITEM, ActivityStream.FORUMS_TYPE_OPTION_ITEM);

		final List<String> expected = Arrays.asList("Weekend meetup", "Welcome to the forum", "Help with settings");
		// Waits for the exact new order, because the old list stays on screen until the filtered
		// answer arrives.
		ForumTestSupport.waitFor(() -> expected.equals(titles(home)));
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, home.filterBar.getVisibility());
		assertEquals("POPULAR - FORUMS", home.activeFilterText.getText().toString());

		// Subscribed blogs: only alice's subscribed blog entry.
		pickFilter(home, ActivityStream.SUBSCRIBED_OPTION_ITEM, ActivityStream.BLOGS_TYPE_OPTION_ITEM);
		ForumTestSupport.waitFor(() -> Arrays.asList("My first blog entry").equals(titles(home)));
		assertEquals("SUBSCRIBED - BLOGS", home.activeFilterText.getText().toString());

		// Called directly with a null view; closing the bar brings back the unfiltered list of six
		// items.
		home.onCloseFilterBar(null);
		ForumTestSupport.waitFor(() -> titles(home).size() == 6);
		assertEquals(View.GONE, home.filterBar.getVisibility());
	}

	@Test
	public void guestSeesSignInAndActivity() {
		// No login: a guest still gets activity rows, so openHome's wait succeeds.
		ActivityStream home = openHome();

		assertEquals(View.VISIBLE, home.signinButton.getVisibility());
		assertEquals(View.VISIBLE, home.messageBar.getVisibility());
		assertEquals(View.INVISIBLE, home.logoutButton.getVisibility());
		// The started intent is checked by class name string.
		home.signinButton.performClick();
		assertEquals("com.ixvetec.activity.Login",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutConfirmShowsGuestLayout_andRecentAllUnderNoFilter() {
		ForumTestSupport.login("alice", "alice123");
		final ActivityStream home = openHome();
		// A filter is set first so the test can show that logging out drops it and reloads all six
		// items with the filter bar hidden.
		pickFilter(home, ActivityStream.TOP_OPTION_ITEM, ActivityStream.FORUMS_TYPE_OPTION_ITEM);
		ForumTestSupport.waitFor(() -> titles(home).size() == 3);

		home.logoutButton.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirm alert starts the logout; the guest layout appears
		// asynchronously, hence the wait that follows.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ForumTestSupport.waitFor(() -> home.signinButton.getVisibility() == View.VISIBLE);
		assertFalse(ServicesManager.getAuthenticator().isUserLogged());
		assertEquals(View.VISIBLE, home.messageBar.getVisibility());
		assertEquals(View.INVISIBLE, home.logoutButton.getVisibility());
		ForumTestSupport.waitFor(() -> titles(home).size() == 6);
		assertEquals(View.GONE, home.filterBar.getVisibility());
	}

	@Test
	public void mainMenuEntriesOpenTheirScreens() {
		ForumTestSupport.login("alice", "alice123");
		ActivityStream home = openHome();

		home.title.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			labels.add(items.getItem(i).toString());
		}
		assertEquals(Arrays.asList("Notifications", "Calendar", "Upcoming events", "My profile", "Albums",
				"Log out"), labels);
		// each entry starts its screen; log out (no confirm) ends at Login, logged out
		Class<?>[] screens = {NotificationsListActivity.class, CalendarActivityView.class, CalendarActivityList.class,
				ProfileTab.class, AlbumListActivity.class, Login.class};
		// screens is in the same order as the menu labels, so clicking item i must start
		// screens[i]; the last entry logs out without a confirm and starts Login.
		for (int i = 0; i < screens.length; i++) {
			// The menu is opened again for each entry so getLatestAlertDialog returns a fresh
			// menu.
			home.title.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			// peek waits without taking the intent; getNextStartedActivity then removes it, so the
			// next loop pass sees only its own start.
			ForumTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(ServicesManager.getAuthenticator().isUserLogged());

		// The search key is sent straight to onKeyDown; the intent it starts is then used to build
		// the search screen and check its title.
		home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(GlobalSearchOptionsActivity.class.getName(), started.getComponent().getClassName());
		GlobalSearchOptionsActivity search = Robolectric.buildActivity(GlobalSearchOptionsActivity.class, started)
				.setup().get();
		assertEquals("Search", ((TextView) search.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void adsShownWhenTheForumTurnsThemOn() throws Exception {
		// The config is edited before login and launch so the app reads ads set to 1 when it
		// loads.
		server.state.getJSONObject("config").getJSONObject("show").put("ads", 1);
		ForumTestSupport.login("alice", "alice123");
		ActivityStream home = openHome();

		ViewGroup ads = (ViewGroup) home.findViewById(R.id.adscontainer);
		assertEquals(1, ads.getChildCount());
		// The ad container holds a single VBAdMobLayout that wraps the AdView banner.
		AdView banner = (AdView) ((VBAdMobLayout) ads.getChildAt(0)).getChildAt(0);
		assertEquals("Ad", banner.getText().toString());
	}

	@Test
	public void guestSubscriptionsAnswerNeedsLogin() {
		final ActivityStream home = openHome();

		// For a guest, the subscribed filter brings a no-permission alert and leaves the list
		// empty.
		pickFilter(home, ActivityStream.SUBSCRIBED_OPTION_ITEM, ActivityStream.ALL_TYPE_OPTION_ITEM);

		ForumTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(home.getString(R.string.error_no_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(titles(home).isEmpty());
	}
}
