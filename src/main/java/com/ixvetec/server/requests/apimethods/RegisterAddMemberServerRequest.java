/*
 * Registers a new member with a POST call to register.addMember. createRequestParams sends the
 * account data, the birth date, the parent email, the optional Facebook link, the custom profile
 * fields and the privacy consent, all in the body. parseOutput wraps the answer's response string,
 * or null when it is missing, in a RegisterAddMemberResponse.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.CustomProfileField;
import com.ixvetec.model.beans.RegisterAddMemberResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new member. The answer's "response" tells the outcome.
 */
public class RegisterAddMemberServerRequest extends ServerRequest<RegisterAddMemberResponse> {

	private static final String API_METHOD = "register.addMember";
	private static final String RESPONSE = "response";

	public RegisterAddMemberServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<RegisterAddMemberResponse> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// optString with a null default means a missing response key reaches
		// RegisterAddMemberResponse as null, not as "".
		return new ServerRequestResponse<RegisterAddMemberResponse>(new RegisterAddMemberResponse(response.optString(RESPONSE, null)), null);
	}

	/**
	 * The Facebook strings may be null and are then left out. Custom fields go as
	 * userfield[name] (text, or the key of a single choice) and userfield[name][key] (one per
	 * checked option of a multiple choice).
	 */
	public static ServerRequestParams createRequestParams(String username, String email, String password, int month, int day, int year,
														  String parentEmail, String fbUserId, String fbUserName, String signedRequest,
														  List<CustomProfileField> fields, boolean privacyConsent) {
		List<BasicNameValuePair> param = new ArrayList<>();
		param.add(new BasicNameValuePair("username", username));
		param.add(new BasicNameValuePair("email", email));
		param.add(new BasicNameValuePair("password", password));
		// Month, day and year go as decimal strings, for example 7 becomes "7"; their range is not
		// checked here.
		param.add(new BasicNameValuePair("month", String.valueOf(month)));
		param.add(new BasicNameValuePair("day", String.valueOf(day)));
		param.add(new BasicNameValuePair("year", String.valueOf(year)));
		// parentEmail is always sent, even when null.
		param.add(new BasicNameValuePair("parentemail", parentEmail));
		// Only fbUserId is tested: when it is non-null, fbUserName and signedRequest are sent as
		// they are, null or not.
		if (fbUserId != null) {
			param.add(new BasicNameValuePair("fbuserid", fbUserId));
			param.add(new BasicNameValuePair("fbname", fbUserName));
			param.add(new BasicNameValuePair("signed_request", signedRequest));
		}
		// fields must not be null, or the for-each throws NullPointerException; an empty list adds
		// no userfield pairs.
		for (CustomProfileField field : fields) {
			// For a profilefieldname of field5 the key is userfield[field5].
			String name = "userfield[" + field.getProfilefieldname() + "]";
			// A field without options is free text, so its current value is sent under the bare
			// key.
			if (field.getOptions() == null) {
				param.add(new BasicNameValuePair(name, field.getCurrentvalue()));
			} else if (field.getType().equals("checkbox") || field.getType().equals("select_multiple")) {
				for (CustomProfileField.OptionData option : field.getOptions()) {
					param.add(new BasicNameValuePair(name + "[" + option.getKey() + "]", String.valueOf(option.getKey())));
				}
			} else {
				// Any other type with options sends the first option's key under the bare name.
				// The list must not be empty, or get(0) throws IndexOutOfBoundsException.
				param.add(new BasicNameValuePair(name, String.valueOf(field.getOptions().get(0).getKey())));
			}
		}
		// String.valueOf on a boolean sends "true" or "false", not "1" or "0".
		param.add(new BasicNameValuePair("privacyconsent", String.valueOf(privacyConsent)));
		// Every pair goes in the POST body; the query list is null.
		return new ServerRequestParams(null, param, null);
	}
}
