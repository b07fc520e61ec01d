/*
 * Builds a tree of forum nodes from JSON, each Post holding its direct children in the order the
 * answer lists them. Parsing recurses, so a topic with posts that carry comments yields three
 * levels.
 */
package com.ixvetec.model.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum node: a topic with its posts, a post with its comments, or a comment.
 */
public class Post {

	private String nodeId;
	private String userId;
	private String username;
	private String title;
	private String text;
	private List<Post> children = new ArrayList<Post>();

	/**
	 * optString gives "" for a missing key, so the text fields are never null; a children entry
	 * that is not an object makes getJSONObject throw JSONException.
	 */
	public static Post fromJson(JSONObject json) throws JSONException {
		Post post = new Post();
		post.nodeId = json.optString("nodeid");
		post.userId = json.optString("userid");
		post.username = json.optString("username");
		post.title = json.optString("title");
		post.text = json.optString("rawtext");
		JSONArray array = json.optJSONArray("children");
		// The null check in the loop condition treats a missing children array as no children.
		for (int i = 0; array != null && i < array.length(); i++) {
			post.children.add(fromJson(array.getJSONObject(i)));
		}
		return post;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public List<Post> getChildren() {
		return children;
	}
}
