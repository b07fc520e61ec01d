/*
 * Fetches the current user's subscribed threads with a GET whose only parameter is searchtype, and
 * wraps the answer's threadbits array in a ViewSubscriptionResponse.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the threads the logged user subscribed to; searchType is "all", "blog" or "forum".
 */
public class ViewSubscriptionServerRequest extends ServerRequest<ViewSubscriptionResponse> {

	private static final String API_METHOD = "subscription.fetch";
	private static final String SEARCH_TYPE = "searchtype";
	private static final String THREADBITS = "threadbits";

	public ViewSubscriptionServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<ViewSubscriptionResponse> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// getJSONArray throws JSONException when threadbits is absent or not an array, so such an
		// answer fails parsing rather than giving an empty list.
		return new ServerRequestResponse<ViewSubscriptionResponse>(
				new ViewSubscriptionResponse(response.getJSONArray(THREADBITS)), null);
	}

	public static ServerRequestParams createRequestParams(String searchType) {
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// The value is sent as given; a null searchType is not replaced with a default here.
		getParams.add(new BasicNameValuePair(SEARCH_TYPE, searchType));
		return new ServerRequestParams(getParams, null, null);
	}

}
