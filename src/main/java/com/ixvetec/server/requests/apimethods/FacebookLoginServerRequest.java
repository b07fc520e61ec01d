/*
 * Logs in through Facebook with a POST call to facebook.login. The signed request is the only body
 * parameter, and parsing is handed to LoginServerRequest so that both logins yield the same
 * LoginInfo.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.LoginInfo;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in the forum user linked to the Facebook user of the signed request.
 */
public class FacebookLoginServerRequest extends ServerRequest<LoginInfo> {

	private static final String API_METHOD = "facebook.login";
	/**
	 * The key name must match what the server expects in the body.
	 */
	private static final String SIGNED_REQUEST_PARAMETER = "signed_request";

	public FacebookLoginServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	/**
	 * A throwaway LoginServerRequest is built only to reuse its parseOutput; any JSONException it
	 * throws passes straight up.
	 */
	@Override
	protected ServerRequestResponse<LoginInfo> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// the forum answers the session as it does for login_login
		return new LoginServerRequest().parseOutput(response, httpRequest);
	}

	public static ServerRequestParams createRequestParams(String signedRequest) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The signed request goes in the body, not the query.
		postParams.add(new BasicNameValuePair(SIGNED_REQUEST_PARAMETER, signedRequest));
		return new ServerRequestParams(null, postParams, null);
	}
}
