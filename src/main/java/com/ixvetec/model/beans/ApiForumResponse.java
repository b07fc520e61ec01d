/*
 * The total comes from the constructor, while the list starts empty and is filled through the live
 * list that getNotifications returns, so the two can differ.
 */
package com.ixvetec.model.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum's notifications for the logged-in member.
 */
public class ApiForumResponse {

	private final int notificationsTotal;
	private final List<Notification> notifications = new ArrayList<Notification>();

	public ApiForumResponse(int notificationsTotal) {
		this.notificationsTotal = notificationsTotal;
	}

	public int getNotificationsTotal() {
		return notificationsTotal;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}
}
