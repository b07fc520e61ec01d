/*
 * Asks the forum, over a POST with no parameters, to remove the current user's Facebook link, and
 * reports the outcome as a Boolean read from the answer's result key.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the Facebook link of the logged-in forum user.
 */
public class UnlinkFacebookServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "facebook.unlink";
	private static final String RESULT = "result";

	public UnlinkFacebookServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean yields false when result is missing or unreadable, so an answer without it
		// counts as a failure.
		return new ServerRequestResponse<Boolean>(output.optBoolean(RESULT), null);
	}

	public static ServerRequestParams createRequestParams() {
		return new ServerRequestParams(null, null, null);
	}
}
