/*
 * Sends the guest's privacy choice with a POST call to user.guestPrivacyConsent. The boolean goes
 * in the body as privacyconsent, and the answer is reduced to the result flag.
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
 * Tells the forum whether the guest accepted the privacy policy.
 */
public class GuestPrivacyConsentServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "user.guestPrivacyConsent";
	private static final String PRIVACY_CONSENT_PARAMETER = "privacyconsent";
	private static final String RESULT = "result";

	public GuestPrivacyConsentServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is missing, so the caller cannot tell a missing flag
		// from a refusal.
		return new ServerRequestResponse<Boolean>(response.optBoolean(RESULT), null);
	}

	public static ServerRequestParams createRequestParams(boolean consent) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The flag is sent as "1" or "0", not as "true" or "false".
		postParams.add(new BasicNameValuePair(PRIVACY_CONSENT_PARAMETER, consent ? "1" : "0"));
		return new ServerRequestParams(null, postParams, null);
	}
}
