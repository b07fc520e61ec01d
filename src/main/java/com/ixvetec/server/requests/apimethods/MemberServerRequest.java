/*
 * Fetches one page of a member profile with a GET call to member.fetch. parseContent requires the
 * member object and reads three optional arrays (about fields, friends and visitor messages) into
 * the collections of one MemberResponse. parseMember builds the MemberInfo for both the profile
 * owner and each friend. The query names the user and the section type, plus an optional visitor
 * message id.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a member's profile: the member and the section named by type
 * ("visitor_messaging" or "friends").
 */
public class MemberServerRequest extends PaginableServerRequest<MemberResponse> {

	private static final String API_METHOD = "member.fetch";

	public MemberServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected MemberResponse parseContent(JSONObject output) throws JSONException {
		// member is required, so getJSONObject throws when it is absent. Each flag is true only
		// when its value is exactly 1; a missing flag gives 0 and reads false.
		MemberResponse response = new MemberResponse(parseMember(output.getJSONObject("member")),
				output.optInt("showvisitormessages") == 1, output.optInt("cansendvisitormessage") == 1);
		// optJSONArray returns null for a missing section, and the null test comes before length()
		// in the loop condition, so an absent section leaves its collection empty instead of
		// throwing.
		JSONArray fields = output.optJSONArray("fields");
		for (int i = 0; fields != null && i < fields.length(); i++) {
			// A missing title or value reads as "".
			response.getAboutFields().put(fields.getJSONObject(i).optString("title"), fields.getJSONObject(i).optString("value"));
		}
		JSONArray friends = output.optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			response.getFriends().add(parseMember(friends.getJSONObject(i)));
		}
		JSONArray messages = output.optJSONArray("visitormessages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			// A missing username or message reads as "".
			response.getVisitorMessages().add(new MemberResponse.VisitorMessage(message.optString("username"), message.optString("message")));
		}
		return response;
	}

	private static MemberInfo parseMember(JSONObject member) {
		// A missing userid reads as "", but a missing username or avatar url gives null, so
		// callers must check those two for null.
		return new MemberInfo(member.optString("userid"), member.optString("username", null),
				member.optString("avatarurl", null), member.optInt("canbefriend") == 1);
	}

	/**
	 * @param vmid a visitor message whose page is wanted, or null
	 */
	public static ServerRequestParams createRequestParams(String userId, String vmid, String type) {
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		getParams.add(new BasicNameValuePair("userid", userId));
		getParams.add(new BasicNameValuePair("type", type));
		// userId and type are always sent, even when null; vmid is added only when it is non-null.
		if (vmid != null) {
			getParams.add(new BasicNameValuePair("vmid", vmid));
		}
		return new ServerRequestParams(getParams, null, null);
	}
}
