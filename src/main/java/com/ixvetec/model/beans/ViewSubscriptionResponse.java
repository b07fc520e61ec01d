/*
 * Wraps the subscribed threads as raw JSON and converts them to ActivityItem rows on demand,
 * optionally keeping only one area type.
 */
package com.ixvetec.model.beans;

import com.ixvetec.activity.ActivityStream;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribed threads ("threadbits") of the logged user.
 */
public class ViewSubscriptionResponse {

	private final JSONArray threadbits;

	public ViewSubscriptionResponse(JSONArray threadbits) {
		this.threadbits = threadbits;
	}

	/**
	 * Converts the threads of the content type given by an ActivityStream *_TYPE_OPTION_ITEM code.
	 */
	public List<ActivityItem> threadbitsToActivityItems(int contentTypeCode) {
		// Stays null for any code not matched below, which turns the filter off.
		String areaType = null;
		switch (contentTypeCode) {
			case ActivityStream.FORUMS_TYPE_OPTION_ITEM:
				areaType = "forum";
				break;
			case ActivityStream.ARTICLES_TYPE_OPTION_ITEM:
				areaType = "cms";
				break;
			case ActivityStream.BLOGS_TYPE_OPTION_ITEM:
				areaType = "blog";
				break;
			case ActivityStream.PHOTOS_TYPE_OPTION_ITEM:
				areaType = "photos";
				break;
			// An unknown code falls through here, so every thread is returned.
			default:
				break;
		}
		List<ActivityItem> items = new ArrayList<ActivityItem>();
		for (int i = 0; i < threadbits.length(); i++) {
			ActivityItem item = ActivityItem.fromJson(threadbits.optJSONObject(i));
			// Exact string match: with the blogs code, only items whose area type is "blog" are
			// kept.
			if (areaType == null || areaType.equals(item.getAreaType())) {
				items.add(item);
			}
		}
		return items;
	}
}
