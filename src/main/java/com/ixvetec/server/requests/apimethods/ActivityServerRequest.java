/*
 * Fetches the activity stream with a GET call to activity.fetch. createServerRequestParams puts
 * the sort order and the area filter into the query, and parseOutput turns the answer's activities
 * array into ActivityItem objects inside one ActivityResponse. The static builder and the instance
 * parser share nothing but the key constants, so either can change without the other as long as
 * the key names still match the server.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the activity stream, sorted ("recent" or "popular") and filtered by area.
 */
public class ActivityServerRequest extends ServerRequest<ActivityResponse> {

	private static final String API_METHOD = "activity.fetch";
	private static final String SORT_BY = "sortby";
	private static final String AREA_TYPE = "areatype";
	private static final String ACTIVITIES = "activities";

	public ActivityServerRequest() {
		// API_V is inherited and assigned only after super(...) returns, so this value is the one
		// in place once construction ends.
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<ActivityResponse> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		List<ActivityItem> activities = new ArrayList<ActivityItem>();
		// getJSONArray throws JSONException when the key is absent, so an answer without
		// activities fails the parse rather than giving an empty list; an empty array gives an
		// empty list.
		JSONArray array = response.getJSONArray(ACTIVITIES);
		for (int i = 0; i < array.length(); i++) {
			activities.add(ActivityItem.fromJson(array.getJSONObject(i)));
		}
		// The error slot is always null on this path; failures leave only through the thrown
		// JSONException.
		return new ServerRequestResponse<ActivityResponse>(new ActivityResponse(activities), null);
	}

	public static ServerRequestParams createServerRequestParams(String sortBy, String areaType) {
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// Both values go into the query as given, null or not; only the GET list is filled and the
		// other two constructor arguments stay null.
		getParams.add(new BasicNameValuePair(SORT_BY, sortBy));
		getParams.add(new BasicNameValuePair(AREA_TYPE, areaType));
		return new ServerRequestParams(getParams, null, null);
	}

}
