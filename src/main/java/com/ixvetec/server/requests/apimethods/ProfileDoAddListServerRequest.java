/*
 * Adds a user to one of the logged-in user's lists with a POST call to profile.doaddlist. The body
 * carries the user id, the list name and the friend flag, and the answer is reduced to the result
 * flag.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a user to one of the logged-in user's lists; for the "friend" list with the flag set this is
 * a friend request.
 */
public class ProfileDoAddListServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "profile.doaddlist";

	public ProfileDoAddListServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is absent, so a missing flag reads as failure.
		return new ServerRequestResponse<Boolean>(output.optBoolean("result"), null);
	}

	public static ServerRequestParams createRequestParams(String userId, String listName, boolean flag) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userid", userId));
		// The list name is passed through unchecked, so the server decides which names it accepts.
		postParams.add(new BasicNameValuePair("list", listName));
		// The boolean goes out as "1" or "0" under the key friend, whatever list is named.
		postParams.add(new BasicNameValuePair("friend", flag ? "1" : "0"));
		return new ServerRequestParams(null, postParams, null);
	}
}
