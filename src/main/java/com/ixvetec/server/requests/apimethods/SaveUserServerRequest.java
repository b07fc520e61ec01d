package com.ixvetec.server.requests.apimethods;

import android.text.TextUtils;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the logged-in user's ignore list (usernames, one a line). The result is the user id, or -1
 * when the user may not keep an ignore list.
 */
public class SaveUserServerRequest extends ServerRequest<Integer> {

	private static final String API_METHOD = "user.save";

	public SaveUserServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Integer> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		return new ServerRequestResponse<Integer>(output.getInt("result"), null);
	}

	public static ServerRequestParams createRequestParams(ArrayList<String> ignoreUsernames) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("ignorelist", TextUtils.join("\n", ignoreUsernames)));
		return new ServerRequestParams(null, postParams, null);
	}
}
