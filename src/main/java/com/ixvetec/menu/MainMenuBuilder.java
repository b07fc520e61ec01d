/*
 * Builds the main menu dialog from the login state at the moment it opens. Entries go into two
 * parallel lists of target classes and labels, and their indexes must stay aligned because the
 * click handler maps the chosen row back to a class. The chosen entry starts its screen, goes
 * home, opens Login, or logs out through the authenticator.
 */
package com.ixvetec.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvetec.R;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.AlbumListActivity;
import com.ixvetec.activity.CalendarActivityList;
import com.ixvetec.activity.CalendarActivityView;
import com.ixvetec.activity.Login;
import com.ixvetec.activity.NotificationsListActivity;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu: a dialog of the app's screens, without the one the user is on. Notifications,
 * own profile and albums need a logged user; the last entry logs in or out.
 */
public class MainMenuBuilder {

	public static void showMainMenuDialog(final Activity activity, String title,
			Class<? extends Activity> entryClass) {
		final IAuthenticator authenticator = ServicesManager.getAuthenticator();
		// Read once: the click handler uses this snapshot, so a login change while the dialog is
		// open does not change what the last entry does.
		final boolean isLogged = authenticator.isUserLogged();
		final List<Class<? extends Activity>> targets = new ArrayList<Class<? extends Activity>>();
		List<String> labels = new ArrayList<String>();

		addEntry(activity, targets, labels, entryClass, ActivityStream.class, R.string.main_menu_home);
		if (isLogged) {
			addEntry(activity, targets, labels, entryClass, NotificationsListActivity.class,
					R.string.notifications_title);
		}
		addEntry(activity, targets, labels, entryClass, CalendarActivityView.class, R.string.calendar);
		addEntry(activity, targets, labels, entryClass, CalendarActivityList.class, R.string.main_menu_upcoming_events);
		if (isLogged) {
			addEntry(activity, targets, labels, entryClass, ProfileTab.class, R.string.main_menu_profile);
			addEntry(activity, targets, labels, entryClass, AlbumListActivity.class, R.string.main_menu_albums);
		}
		// Added outside addEntry, so the login or logout entry is always last and shows even on
		// the Login screen; for example, a logged user on ActivityStream gets Notifications,
		// Calendar, Upcoming events, Profile, Albums and Logout, and row 5 logs out.
		targets.add(Login.class);
		labels.add(activity.getString(isLogged ? R.string.home_logout_button : R.string.main_menu_login));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Class<? extends Activity> target = targets.get(which);
				if (target == Login.class && isLogged) {
					logout(activity, authenticator);
				} else if (target == Login.class) {
					NavigationActivityHelper.startActivityWithClearTop(activity, Login.class);
				} else if (target == ActivityStream.class) {
					NavigationActivityHelper.startHomeActivity(activity);
				} else {
					NavigationActivityHelper.startActivity(activity, target);
				}
			}
		});
		builder.show();
	}

	private static void addEntry(Activity activity, List<Class<? extends Activity>> targets, List<String> labels,
			Class<? extends Activity> entryClass, Class<? extends Activity> target, int labelId) {
		// The classes are compared by identity, so only the exact class of the current screen is
		// left out, not its subclasses.
		if (target != entryClass) {
			targets.add(target);
			labels.add(activity.getString(labelId));
		}
	}

	private static void logout(final Activity activity, IAuthenticator authenticator) {
		authenticator.logout(new IAuthenticator.AuthenticatorListener() {
			@Override
			public void onSuccess() {
				NavigationActivityHelper.startActivityWithClearTop(activity, Login.class);
			}

			@Override
			public void onError(AppError error) {
				DialogHelper.showDialog(activity, error);
			}

			@Override
			public void onCanceled() {
			}
		});
	}
}
