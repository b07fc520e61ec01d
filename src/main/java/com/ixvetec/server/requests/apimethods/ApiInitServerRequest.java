package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the app's session with the forum (the API key goes with every request): the answer is
 * the forum configuration plus the access token.
 */
public class ApiInitServerRequest extends ServerRequest<JSONObject> {

	private static final String API_METHOD = "api.init";

	public ApiInitServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<JSONObject> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		return new ServerRequestResponse<JSONObject>(response, null);
	}

	public static ServerRequestParams createRequestParams() {
		return new ServerRequestParams(null, null, null);
	}
}
