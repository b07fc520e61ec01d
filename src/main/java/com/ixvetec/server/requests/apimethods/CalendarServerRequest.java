/*
 * Fetches one page of calendar events with a GET call to calendar.fetchEvents through the
 * PaginableServerRequest base. The query carries a start, an end and a maximum count. parseContent
 * turns each element of events into a CalendarEvent and adds it to a fresh CalendarEventResponse.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.CalendarEvent;
import com.ixvetec.model.beans.CalendarEventResponse;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the calendar events that start in a window of time (seconds).
 */
public class CalendarServerRequest extends PaginableServerRequest<CalendarEventResponse> {

	private static final String API_METHOD = "calendar.fetchEvents";

	public CalendarServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected CalendarEventResponse parseContent(JSONObject output) throws JSONException {
		CalendarEventResponse response = new CalendarEventResponse();
		// getJSONArray throws JSONException when events is missing; an empty array gives a
		// response with no events.
		JSONArray events = output.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			// getLong throws when either date is missing, which fails the whole page. Multiplying
			// by 1000 turns seconds into milliseconds, for example 90 becomes 90000. Missing
			// title, description or nodeid read as "".
			response.getPostEvents().add(new CalendarEvent(event.optString("title"), event.optString("description"),
					event.getLong("eventstartdate") * 1000, event.getLong("eventenddate") * 1000, event.optString("nodeid")));
		}
		return response;
	}

	/**
	 * @param end -1 for no end
	 */
	public static ServerRequestParams createRequestParams(long start, long end, int max) {
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		getParams.add(new BasicNameValuePair("start", String.valueOf(start)));
		// An end of -1 is sent as the string "-1".
		getParams.add(new BasicNameValuePair("end", String.valueOf(end)));
		getParams.add(new BasicNameValuePair("max", String.valueOf(max)));
		return new ServerRequestParams(getParams, null, null);
	}
}
