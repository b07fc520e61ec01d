/*
 * Logs a user in by sending a username and MD5 password as POST fields, with the device's Firebase
 * token and a cookieuser flag. The reply yields the user id and session hash.
 * createServerRequestParams builds the body, and addExtraAuthenticationInfo may then attach an
 * AuthenticationInfo. getAuthenticationInfo prefers that attached value over the base default.
 * parseOutput fills a LoginInfo from the "session" object, and a login redirect code counts as
 * success.
 */
package com.ixvetec.server.requests.apimethods;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.LoginInfo;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When perform this request, we use the provided credentials to login a user.
 */
public class LoginServerRequest extends
		ServerRequest<LoginInfo> {

	public static String LOGIN_API_METHOD = "login_login";
	public static String USER_NAME_PARAMETER = "vb_login_username";
	public static String MD5_PASSWORD_PARAMETER = "vb_login_md5password";
	public static String MD5_PASSWORD_UTF_PARAMETER = "vb_login_md5password_utf";
	public static String COOKIE_USER_PARAMETER = "cookieuser";
	public static String COOKIE_USER_VALUE = "true";

	public static String SESSION_JSON_FIELD = "session";
	public static String USER_ID_JSON_FIELD = "userid";
	private static final String DBSESSIONHASH_JSON_FIELD = "dbsessionhash";

	public static String AUTHENTICATION_INFO_EXTRA = "AuthenticationInfo";
	private static String PRIVACY_CONSENT_JSON_FIELD = "privacyconsent";

	private static final String KEY_DEVICE_TOKEN = "devicetoken";

	public LoginServerRequest() {
		// Uses the longer base constructor with URGENT_PRIORITY and the values 0, true, false and
		// 10, whose meaning ServerRequest defines; unlike the other requests here, this one does
		// not set API_V.
		super(LOGIN_API_METHOD, HTTPMethod.POST, 0, true, false, URGENT_PRIORITY, 10);
	}


	/**
	 * Creates request params.
	 */
	public static ServerRequestParams createServerRequestParams(	String userName, String md5Password, boolean privacyConsent) {
		// The token is read each time params are built; FirebaseInstanceId.getToken returns null
		// until a token exists, and that null would be sent as the devicetoken value.
		String deviceToken = FirebaseInstanceId.getInstance().getToken();
		ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		postParameters.add(new BasicNameValuePair(USER_NAME_PARAMETER, userName));
		postParameters.add(new BasicNameValuePair(MD5_PASSWORD_PARAMETER, md5Password));
		postParameters.add(new BasicNameValuePair(KEY_DEVICE_TOKEN, deviceToken));
		postParameters.add(new BasicNameValuePair(COOKIE_USER_PARAMETER, COOKIE_USER_VALUE));
		// The flag is sent as "true" or "false"; only this overload adds privacyconsent.
		postParameters.add(new BasicNameValuePair(PRIVACY_CONSENT_JSON_FIELD, String.valueOf(privacyConsent)));
		return new ServerRequestParams(null, postParameters, null);
	}

	/**
	 * Sends the same fields as the three-argument overload but leaves out the privacyconsent field
	 * entirely.
	 */
	public static ServerRequestParams createServerRequestParams(	String userName, String md5Password){
		String deviceToken = FirebaseInstanceId.getInstance().getToken();
		ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		postParameters.add(new BasicNameValuePair(USER_NAME_PARAMETER, userName));
		postParameters.add(new BasicNameValuePair(MD5_PASSWORD_PARAMETER, md5Password));
		postParameters.add(new BasicNameValuePair(KEY_DEVICE_TOKEN, deviceToken));
		postParameters.add(new BasicNameValuePair(COOKIE_USER_PARAMETER, COOKIE_USER_VALUE));
		return new ServerRequestParams(null, postParameters, null);
	}

	/**
	 * Adds extra authentication data
	 */
	public static void addExtraAuthenticationInfo(ServerRequestParams requestParams, AuthenticationInfo authenticationInfo) {
		// Replaces the whole extra data map with a new one holding only this entry, so any extra
		// data set earlier on these params is lost.
		Map<String, Object> extraData = new HashMap<String, Object>();
		extraData.put(AUTHENTICATION_INFO_EXTRA, authenticationInfo);
		requestParams.setExtraData(extraData);
	}

	@Override
	protected ServerRequestResponse<LoginInfo> parseOutput(JSONObject jsonObject, IHTTPRequest sendedHttpRequestInfo) throws JSONException {
		LoginInfo result = new LoginInfo();
		AppError appError = null;
		// Without a "session" object the LoginInfo stays empty. Inside it, a missing userid or
		// dbsessionhash gives null; {"session":{"userid":"42","dbsessionhash":"h"}} gives
		// identifier "42" and session "h".
		JSONObject sessionJsonObject = jsonObject.optJSONObject(SESSION_JSON_FIELD);
		if (sessionJsonObject != null) {
			result.setIdentifier(sessionJsonObject.optString(USER_ID_JSON_FIELD, null));
			result.setSession(sessionJsonObject.optString(DBSESSIONHASH_JSON_FIELD, null));
		}
		// The AppError is always null here, so failures are left to the base class and its error
		// codes.
		return new ServerRequestResponse<LoginInfo>(result, appError);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// we do not consider redirection as an error
		return ErrorCodes.REDIRECT_LOGIN_ERROR_CODE.equals(errorCode);
	}

	@Override
	protected AuthenticationInfo getAuthenticationInfo(ServerRequestParams serverRequestParams) {
		// The extra data is used when present, otherwise the default info.
		AuthenticationInfo authenticationInfo = null;
		Map<String, Object> extraData = serverRequestParams.getExtraData();
		// With no extra data map, or no entry under AUTHENTICATION_INFO_EXTRA, the value stays
		// null and the fallback below applies.
		if (extraData != null) {
			// Any value stored under this key must be an AuthenticationInfo, or the cast throws
			// ClassCastException; addExtraAuthenticationInfo only stores that type.
			authenticationInfo = (AuthenticationInfo) extraData.get(AUTHENTICATION_INFO_EXTRA);
		}
		if (authenticationInfo == null) {
			authenticationInfo = super.getAuthenticationInfo(serverRequestParams);
		}
		return authenticationInfo;
	}
}
