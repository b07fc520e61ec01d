/*
 * Replaces the text of a post or comment with a POST call to content_text.update. The body carries
 * the node id, the new raw text and one pair for each attachment, and the answer is reduced to the
 * result flag.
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

/**
 * Replaces the text of one's own post or comment.
 */
public class EditPostServerRequest extends ServerRequest<Boolean> {

	private static final String API_METHOD = "content_text.update";
	private static final String NODE_ID = "nodeid";
	private static final String DATA_RAWTEXT = "data[rawtext]";
	/**
	 * The trailing [] lets the same key repeat, so several pairs under this key form one array
	 * field on the server side.
	 */
	private static final String DATA_ATTACHMENTS = "data[attachments][]";
	private static final String RESULT = "result";

	public EditPostServerRequest() {
		super(API_METHOD, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// optBoolean gives false when result is missing, so a reply without the flag reads as a
		// failed edit.
		return new ServerRequestResponse<Boolean>(response.optBoolean(RESULT), null);
	}

	/**
	 * Only the post id, the text and the attachments are sent; the form passes the other fields
	 * empty.
	 */
	public static ServerRequestParams createRequestParams(String contentTypeId, String postId, String title, String tags, String message,
			String reason, List<String> attachments) {
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		// The node id and the text are always sent, even when null.
		postParams.add(new BasicNameValuePair(NODE_ID, postId));
		postParams.add(new BasicNameValuePair(DATA_RAWTEXT, message));
		// attachments must not be null, or the for-each throws NullPointerException; an empty list
		// sends no attachment pairs.
		for (String attachment : attachments) {
			postParams.add(new BasicNameValuePair(DATA_ATTACHMENTS, attachment));
		}
		return new ServerRequestParams(null, postParams, null);
	}

}
