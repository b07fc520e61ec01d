/*
 * Adds a visitor message with a POST carrying userid and message, and returns the id the forum
 * assigns, read from vmid.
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
 * Posts a visitor message on a member's profile; the result is the new message's id.
 */
public class VisitorMessageServerRequest extends ServerRequest<Integer> {

	private static final String API_METHOD = "visitormessage.add";

	public VisitorMessageServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Integer> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// getInt throws JSONException when vmid is missing or not a number, so a reply without an
		// id becomes a parsing failure rather than 0.
		return new ServerRequestResponse<Integer>(output.getInt("vmid"), null);
	}

	public static ServerRequestParams createRequestParams(String userId, String message) {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userid", userId));
		postParams.add(new BasicNameValuePair("message", message));
		return new ServerRequestParams(null, postParams, null);
	}
}
