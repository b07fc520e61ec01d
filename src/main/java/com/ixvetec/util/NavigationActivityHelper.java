package com.ixvetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.ForumsPostList;
import com.ixvetec.activity.NotificationsSubList;
import com.ixvetec.activity.ProfileFriendsList;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.model.beans.Notification;

/**
 * Starts the app's screens.
 */
public class NavigationActivityHelper {

	public static void startActivity(Context context, Class<?> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}

	/**
	 * If the activity is already in the task, the ones above it are closed and it is restarted.
	 */
	public static void startActivityWithClearTop(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Home (the activity stream) becomes the only screen of the task.
	 */
	public static void startHomeActivity(Activity activity) {
		Intent intent = new Intent(activity, ActivityStream.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/**
	 * The third argument is passed as null by every caller and is not read.
	 */
	public static void startForumsPostList(Context context, String nodeId, String postId) {
		Intent intent = new Intent(context, ForumsPostList.class);
		intent.putExtra(ForumsPostList.INTENT_EXTRA_NODE_ID, nodeId);
		context.startActivity(intent);
	}

	public static void startProfile(Context context, String userId, String action) {
		Intent intent = new Intent(context, ProfileTab.class);
		intent.putExtra(ProfileTab.INTENT_EXTRA_USER_ID, userId);
		intent.setAction(action);
		context.startActivity(intent);
	}

	public static void startFriendListActivity(Context context) {
		startActivity(context, ProfileFriendsList.class);
	}

	public static void startNotificationsSubList(Context context, Notification notification) {
		Intent intent = new Intent(context, NotificationsSubList.class);
		intent.putExtra(NotificationsSubList.INTENT_EXTRA_NOTIFICATION, notification);
		context.startActivity(intent);
	}
}
