/*
 * Links a Facebook account to the logged-in forum user with a POST call to facebook.link. The
 * Facebook user id, the display name and the signed request go in the body, and the answer is
 * reduced to the result flag.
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
 * Links a Facebook account to the logged-in forum user.
 */
public class LinkFacebookServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "facebook.link";
	private static final String FB_USER_ID = "fbuserid";
	private static final String FB_NAME = "fbname";
	private static final String SIGNED_REQUEST = "signed_request";
	private static final String RESULT = "result";

	public LinkFacebookServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is absent, so a reply without the flag reads as a
		// failed link.
		return new ServerRequestResponse<Boolean>(output.optBoolean(RESULT), null);
	}

	public static ServerRequestParams createRequestParams(String fbUserId, String fbName, String signedRequest) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// All three pairs are always added in this order, even when a value is null; nothing is
		// checked here.
		postParams.add(new BasicNameValuePair(FB_USER_ID, fbUserId));
		postParams.add(new BasicNameValuePair(FB_NAME, fbName));
		postParams.add(new BasicNameValuePair(SIGNED_REQUEST, signedRequest));
		return new ServerRequestParams(null, postParams, null);
	}
}
