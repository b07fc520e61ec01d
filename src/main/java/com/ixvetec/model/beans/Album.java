package com.ixvetec.model.beans;

import org.json.JSONObject;

/**
 * One album of a member's album list.
 */
public class Album {

	private int albumId;
	private String title;
	private int pictureCount;

	public static Album fromJson(JSONObject json) {
		Album album = new Album();
		album.albumId = json.optInt("albumid");
		album.title = json.optString("title");
		album.pictureCount = json.optInt("picturecount");
		return album;
	}

	public int getAlbumId() {
		return albumId;
	}

	/**
	 * The list row's text: the title and the number of pictures.
	 */
	@Override
	public String toString() {
		return title + " (" + pictureCount + ")";
	}
}
