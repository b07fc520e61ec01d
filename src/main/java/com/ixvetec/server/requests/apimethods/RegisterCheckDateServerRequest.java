package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.RegisterResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a date of birth against the forum's COPPA rules. Under 13 in deny mode gives the
 * "under13" error; otherwise the answer says whether a parent email is needed (usecoppa 1).
 */
public class RegisterCheckDateServerRequest extends ServerRequest<RegisterResponse> {

	private static final String API_METHOD = "register.checkDate";

	public RegisterCheckDateServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<RegisterResponse> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		return new ServerRequestResponse<RegisterResponse>(RegisterServerRequest.parseRegisterResponse(response), null);
	}

	/**
	 * @param month 1 to 12
	 */
	public static ServerRequestParams createRequestParams(int month, int day, int year) {
		List<BasicNameValuePair> param = new ArrayList<>();
		param.add(new BasicNameValuePair("month", String.valueOf(month)));
		param.add(new BasicNameValuePair("day", String.valueOf(day)));
		param.add(new BasicNameValuePair("year", String.valueOf(year)));
		return new ServerRequestParams(param, null, null);
	}
}
