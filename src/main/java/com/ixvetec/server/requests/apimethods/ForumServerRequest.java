/*
 * Loads the logged-in member's notifications with a GET call to api.forum. parseOutput reads the
 * overall total, then builds one Notification for each element of notifications, holding its name,
 * count and phrase, inside an ApiForumResponse.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ApiForumResponse;
import com.ixvetec.model.beans.Notification;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the logged-in member's notifications: each type with its count and phrase.
 */
public class ForumServerRequest extends ServerRequest<ApiForumResponse> {

	private static final String API_METHOD = "api.forum";
	private static final String NOTIFICATIONS = "notifications";
	private static final String NOTIFICATIONS_TOTAL = "notifications_total";

	public ForumServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<ApiForumResponse> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optInt gives 0 when notifications_total is missing, so the total can read zero while the
		// array is not empty.
		ApiForumResponse response = new ApiForumResponse(output.optInt(NOTIFICATIONS_TOTAL));
		// A missing notifications array throws JSONException; an empty one gives a response with
		// no notifications.
		JSONArray notifications = output.getJSONArray(NOTIFICATIONS);
		for (int i = 0; i < notifications.length(); i++) {
			JSONObject item = notifications.getJSONObject(i);
			// getString throws when name, total or phrase is missing, so one incomplete item fails
			// the whole parse rather than being skipped.
			response.getNotifications().add(new Notification(item.getString("name"), item.getString("total"), item.getString("phrase")));
		}
		return new ServerRequestResponse<ApiForumResponse>(response, null);
	}

	/**
	 * The request sends no parameters.
	 */
	public static ServerRequestParams createRequestParams() {
		return new ServerRequestParams(null, null, null);
	}
}
