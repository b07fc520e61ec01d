/*
 * Asks with a GET call to user.hasPermission whether the logged-in user's group holds the named
 * permission group. The group name goes into the query as group, and the answer is reduced to one
 * boolean.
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
 * Asks whether the logged-in user's group has a permission group ("adminpermissions",
 * "moderatorpermissions").
 */
public class CheckPermissionServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "user.hasPermission";

	public CheckPermissionServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is missing or unreadable, so an unclear answer counts
		// as not permitted.
		return new ServerRequestResponse<Boolean>(output.optBoolean("result"), null);
	}

	public static ServerRequestParams createRequestParams(String permissionGroup) {
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// The group name is passed through unchecked, so an unknown name is left to the server to
		// judge.
		getParams.add(new BasicNameValuePair("group", permissionGroup));
		return new ServerRequestParams(getParams, null, null);
	}
}
