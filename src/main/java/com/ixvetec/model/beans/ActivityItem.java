package com.ixvetec.model.beans;

import org.json.JSONObject;

/**
 * One row of the activity stream: who did it, what, where and when.
 */
public class ActivityItem {

	private String username;
	private String avatarUrl;
	private String title;
	private String where;
	private long dateline;
	private String areaType;

	public static ActivityItem fromJson(JSONObject json) {
		ActivityItem item = new ActivityItem();
		item.username = json.optString("username");
		item.avatarUrl = json.optString("avatarurl");
		item.title = json.optString("title");
		item.where = json.optString("where");
		item.dateline = json.optLong("dateline");
		item.areaType = json.optString("areatype");
		return item;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getWhere() {
		return where;
	}

	/** Seconds since the epoch. */
	public long getDateline() {
		return dateline;
	}

	/** "forum", "cms", "blog" or "photos". */
	public String getAreaType() {
		return areaType;
	}
}
