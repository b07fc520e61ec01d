/*
 * Loads the signed-in user's info with a parameterless GET to "user.fetchCurrentUserinfo". The
 * whole JSON reply goes to CurrentUserInfoFactory, which builds the CurrentUserInfo.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.CurrentUserInfo;
import com.ixvetec.model.factories.CurrentUserInfoFactory;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchCurrentUserInfo extends ServerRequest<CurrentUserInfo> {

	private static String API_METHOD = "user.fetchCurrentUserinfo";

	public FetchCurrentUserInfo() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected boolean isSuccessErrorCode(	String errorCode) {
		// Returns false for every code, so no error code is accepted as success.
		return false;
	}

	@Override
	protected ServerRequestResponse<CurrentUserInfo> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// The response is passed to the factory unchanged, so how fields map and how null is
		// handled depend on CurrentUserInfoFactory.create; the AppError is always null.
		return new ServerRequestResponse<CurrentUserInfo>(CurrentUserInfoFactory.getFactory().create(response), null);
	}

	public static ServerRequestParams createRequestParams() {
		return new ServerRequestParams(null, null, null);
	}

}
