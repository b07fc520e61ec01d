package com.ixvetec.model.beans;

import org.json.JSONObject;

/**
 * One picture of an album, with the url of its image.
 */
public class Picture {

	private String url;

	public static Picture fromJson(JSONObject json) {
		Picture picture = new Picture();
		picture.url = json.optString("url");
		return picture;
	}

	public String getUrl() {
		return url;
	}
}
