/*
 * Bans a user with a POST call to user.ban. The user id, the target user group id and the reason
 * all go in the request body, and the answer is read down to one boolean.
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
 * Moves a user into a banned user group, with a reason.
 */
public class BanUserServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "user.ban";

	public BanUserServerRequest() {
		// POST, so the three values travel in the body and not in the query string.
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is absent or cannot be read as a boolean, so a
		// missing flag reads the same as a refusal.
		return new ServerRequestResponse<Boolean>(output.optBoolean("result"), null);
	}

	public static ServerRequestParams createRequestParams(String userId, String userGroupId, String reason) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userid", userId));
		postParams.add(new BasicNameValuePair("usergroupid", userGroupId));
		postParams.add(new BasicNameValuePair("reason", reason));
		// Only the POST list is filled; all three values are sent even when null.
		return new ServerRequestParams(null, postParams, null);
	}
}
