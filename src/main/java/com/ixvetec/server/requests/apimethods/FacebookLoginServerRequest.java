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
	private static final String SIGNED_REQUEST_PARAMETER = "signed_request";

	public FacebookLoginServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<LoginInfo> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		LoginInfo result = new LoginInfo();
		JSONObject session = response.getJSONObject(LoginServerRequest.SESSION_JSON_FIELD);
		result.setIdentifier(session.optString(LoginServerRequest.USER_ID_JSON_FIELD, null));
		result.setSession(session.optString("dbsessionhash", null));
		return new ServerRequestResponse<LoginInfo>(result, null);
	}

	public static ServerRequestParams createRequestParams(String signedRequest) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair(SIGNED_REQUEST_PARAMETER, signedRequest));
		return new ServerRequestParams(null, postParams, null);
	}
}
