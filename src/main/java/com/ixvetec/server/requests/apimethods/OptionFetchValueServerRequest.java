/*
 * Fetches the privacy policy URL option with a GET call to options.fetchValues. The option name is
 * sent in the query and read back from the top level of the answer.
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
 * Fetches the value of the forum's privacy policy URL option; empty when the forum has none.
 */
public class OptionFetchValueServerRequest extends ServerRequest<String> {

	private static final String API_METHOD = "options.fetchValues";
	private static final String OPTIONS_PARAMETER = "options";
	/**
	 * The same constant names the requested option and the answer key, so changing it changes both
	 * at once.
	 */
	private static final String PRIVACY_URL_OPTION = "privacypolicyurl";

	public OptionFetchValueServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<String> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// When the key is missing the result is "" rather than null, so callers test for an empty
		// string.
		return new ServerRequestResponse<String>(response.optString(PRIVACY_URL_OPTION, ""), null);
	}

	public static ServerRequestParams createRequestParams() {
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// Exactly one option is requested, as the options query parameter.
		getParams.add(new BasicNameValuePair(OPTIONS_PARAMETER, PRIVACY_URL_OPTION));
		return new ServerRequestParams(getParams, null, null);
	}
}
