/*
 * Reads the forum's registration settings with a GET that sends no parameters and turns the JSON
 * answer into a RegisterResponse. parseOutput hands the whole answer to parseRegisterResponse, a
 * static method other requests in the package can also call, so every caller parses the same way.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.CustomProfileField;
import com.ixvetec.model.beans.RegisterResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the forum's registration settings: COPPA mode, rules, privacy flag and custom profile
 * fields.
 */
public class RegisterServerRequest extends ServerRequest<RegisterResponse> {

	private static final String API_METHOD = "register.fetchSettings";
	private static final String USECOPPA = "usecoppa";
	private static final String COPPA_RULES = "coppa_rules";
	private static final String FORUM_RULES = "forum_rules";
	private static final String PRIVACY = "privacy";
	private static final String CUSTOM_FIELDS = "customfields";

	public RegisterServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		// Assigned after super(...) returns, so this is the API_V value the request carries.
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<RegisterResponse> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		return new ServerRequestResponse<RegisterResponse>(parseRegisterResponse(response), null);
	}

	/**
	 * Also reads the date check's answer, which carries no custom fields (the list stays null).
	 */
	static RegisterResponse parseRegisterResponse(JSONObject response) {
		// Stays null when the answer has no customfields array. An empty array gives an empty list
		// instead, so callers can tell the two cases apart.
		List<CustomProfileField> fields = null;
		JSONArray array = response.optJSONArray(CUSTOM_FIELDS);
		if (array != null) {
			fields = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				CustomProfileField field = new CustomProfileField();
				field.setType(json.optString("type"));
				field.setProfilefieldname(json.optString("profilefieldname"));
				field.setTitle(json.optString("title"));
				field.setDescription(json.optString("description"));
				field.setCurrentvalue(json.optString("currentvalue"));
				// Each field gets a list even when it has no options array, so a missing array
				// ends as an empty list, never null.
				List<CustomProfileField.OptionData> options = new ArrayList<>();
				JSONArray jsonOptions = json.optJSONArray("options");
				for (int j = 0; jsonOptions != null && j < jsonOptions.length(); j++) {
					JSONObject option = jsonOptions.optJSONObject(j);
					// An option counts as selected only when its selected value equals 1. For
					// example {"value":"Red","key":2,"selected":1} becomes an option with value
					// "Red", key 2, selected; a missing key reads as 0.
					options.add(field.new OptionData(option.optString("value"), option.optInt("key"), option.optInt("selected") == 1));
				}
				field.setOptions(options);
				fields.add(field);
			}
		}
		// The opt getters never throw on absent keys: a missing usecoppa reads as 0, a missing
		// privacy as false, and missing rules as empty strings.
		return new RegisterResponse(response.optInt(USECOPPA), response.optString(COPPA_RULES),
				response.optString(FORUM_RULES), fields, response.optInt(PRIVACY) == 1);
	}

	public static ServerRequestParams createRequestParams() {
		return new ServerRequestParams(null, null, null);
	}
}
