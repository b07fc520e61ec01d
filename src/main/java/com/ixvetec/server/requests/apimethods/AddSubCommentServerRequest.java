/*
 * Posts a sub comment under a parent node through the "content_text.add" API method and returns
 * the new comment's integer id. Callers build the body with createRequestParams, and the base
 * ServerRequest sends it as a POST. The JSON reply then goes to parseOutput, which reads the id
 * from the "result" field.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSubCommentServerRequest extends ServerRequest<Integer> {
	
	private static String API_METHOD = "content_text.add";
	private static String DATA_PARENT_ID = "data[parentid]";
	private static String DATA_RAWTEXT = "data[rawtext]";
	private static final String RESULT = "result";

	public AddSubCommentServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		// The version is set after the super call, so it replaces any value the base constructor
		// stored.
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Integer> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// A null response, or a "result" that is missing or not numeric, gives 0, so 0 means no id
		// was returned; the AppError is always null.
		int subCommentId = 0;
		if (response != null) {
			subCommentId = response.optInt(RESULT);
		}
		return new ServerRequestResponse<Integer>(subCommentId, null);
	}

	@Override
	protected boolean isSuccessErrorCode(String errorCode) {
		// Returns false for every code, so no server error code counts as success here.
		return false;
	}

	/**
	 * Creates request params for adding a new sub comment
	 * @param nodeId id of parent node
	 * @param text sub comment' text
	 * @return server request params instance
	 */
	public static ServerRequestParams createRequestParams(String nodeId, String text) {
		// Both values go in the second ServerRequestParams slot, the one the login request fills
		// with its postParameters, keyed as data[parentid] and data[rawtext].
		List<BasicNameValuePair> param = new ArrayList<>();
		param.add(new BasicNameValuePair(DATA_PARENT_ID, nodeId));
		param.add(new BasicNameValuePair(DATA_RAWTEXT, text));
		ServerRequestParams serverRequestParams = new ServerRequestParams(null, param, null);
		return serverRequestParams;
	}

}
