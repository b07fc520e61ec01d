/*
 * Logs the user out with a POST call to user.logout that sends no parameters and always parses to
 * true.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the session's user out; the access token stays, as a guest session.
 */
public class LogoutServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "user.logout";

	public LogoutServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// The answer's content is never read; any answer that reaches this parser gives true.
		return new ServerRequestResponse<Boolean>(true, null);
	}

	public static ServerRequestParams createRequestParams() {
		// No query, body or third-slot parameters.
		return new ServerRequestParams(null, null, null);
	}
}
