/*
 * Asks the server through "user.isBanned" whether one user is banned. The user id is sent as a GET
 * parameter, and the reply's "result" field is read as a boolean. Callers get false whenever the
 * reply has no result.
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

public class CheckUserBannedServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "user.isBanned";
	private static final String USER_ID = "userid";
	private static final String ERRORS = "errors";
	private static final String RESULT = "result";

	public CheckUserBannedServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// No error code counts as success for this request.
		return false;
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		boolean result = false;
		// With no output, or no "result" key, the answer is false. getBoolean accepts a boolean or
		// a "true"/"false" string and throws JSONException for any other value, which parseOutput
		// passes on.
		if (output != null && output.has(RESULT)) {
			result = output.getBoolean(RESULT);
		}
		return new ServerRequestResponse<Boolean>(result, null);
	}

	/**
	 * Creates request params for checking if user is banned
	 * @param userId id of user
	 * @return server request params instance
	 */
	public static ServerRequestParams createRequestParams(String userId) {
		// The userid goes in the first slot, the one the GET requests here use for query
		// parameters; the other two slots stay null.
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		getParams.add(new BasicNameValuePair(USER_ID, userId));
		ServerRequestParams serverRequestParams = new ServerRequestParams(getParams, null, null);
		return serverRequestParams;
	}

}
