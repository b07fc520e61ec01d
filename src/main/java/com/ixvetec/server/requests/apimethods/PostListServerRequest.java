/*
 * Fetches a node with its posts and their comments with a GET call to node.fetchPosts. The node id
 * goes into the query, and the answer's node object is turned into one Post tree.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Post;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a node with its posts and their comments.
 */
public class PostListServerRequest extends ServerRequest<Post> {

	private static final String API_METHOD = "node.fetchPosts";
	private static final String NODE_ID = "nodeid";
	private static final String NODE = "node";

	public PostListServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Post> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// getJSONObject throws when node is missing. The whole node object is passed on, so
		// Post.fromJson reads the nested posts and comments itself.
		return new ServerRequestResponse<Post>(Post.fromJson(response.getJSONObject(NODE)), null);
	}

	public static ServerRequestParams createRequestParams(String nodeId) {
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// The node id is sent unchanged, even when null.
		getParams.add(new BasicNameValuePair(NODE_ID, nodeId));
		return new ServerRequestParams(getParams, null, null);
	}

}
