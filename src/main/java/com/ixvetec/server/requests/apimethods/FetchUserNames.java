package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is to fetch user names given user ids.
 */
public class FetchUserNames extends ServerRequest<ArrayList<String>> {

	private static final String API_METHOD = "user.fetchUsernames";
	private static final String USER_ID = "userIds";

	public FetchUserNames() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		return false;
	}

	@Override
	protected ServerRequestResponse<ArrayList<String>> parseOutput(JSONObject output, IHTTPRequest httpRequest) throws JSONException {
		ArrayList<String> ignoreList = new ArrayList<String>();
		// Only top-level objects that hold a username key add a name. Other values and users
		// without one are dropped, so the list can be shorter than the id array.
		Iterator<String> iterator = output.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONObject user = output.optJSONObject(key);
			if (user != null && user.has("username")) {
				ignoreList.add(user.optString("username"));
			}
		}
		return new ServerRequestResponse<ArrayList<String>>(ignoreList, null);
	}

	public static ServerRequestParams createRequestParams(String[] userId) {
		List<BasicNameValuePair> getParam = new ArrayList<BasicNameValuePair>();
		// An empty id array produces no parameters.
		for(int i=0; i<userId.length; i++){
			// Keys are built already encoded: %5B and %5D are [ and ]. For example, index 0 gives
			// userIds%5B0%5D, meaning userIds[0].
			getParam.add(new BasicNameValuePair(USER_ID+"%5B"+i+"%5D", userId[i]));
		}
		ServerRequestParams serverRequestParams = new ServerRequestParams(getParam, null, null);
		return serverRequestParams;
	}

}
