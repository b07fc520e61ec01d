/*
 * Holds one response's activity rows, keeping the list it is given rather than a copy.
 */
package com.ixvetec.model.beans;

import java.util.List;

public class ActivityResponse {

	private final List<ActivityItem> activities;

	public ActivityResponse(List<ActivityItem> activities) {
		this.activities = activities;
	}

	public List<ActivityItem> getActivities() {
		return activities;
	}
}
