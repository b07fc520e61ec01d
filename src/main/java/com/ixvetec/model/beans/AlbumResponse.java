package com.ixvetec.model.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an album: its pictures, whether the member may add one, and the posthash and
 * poststarttime an upload to it sends back.
 */
public class AlbumResponse {

	private boolean canAddPicture;
	private String posthash;
	private String poststarttime;
	private List<Picture> pictures = new ArrayList<Picture>();

	public static AlbumResponse fromJson(JSONObject json) throws JSONException {
		AlbumResponse response = new AlbumResponse();
		response.canAddPicture = json.optInt("canaddpicture") == 1;
		response.posthash = json.optString("posthash", null);
		response.poststarttime = json.optString("poststarttime", null);
		JSONArray array = json.getJSONArray("pictures");
		for (int i = 0; i < array.length(); i++) {
			response.pictures.add(Picture.fromJson(array.getJSONObject(i)));
		}
		return response;
	}

	public boolean canAddPicture() {
		return canAddPicture;
	}

	public String getPosthash() {
		return posthash;
	}

	public String getPoststarttime() {
		return poststarttime;
	}

	public List<Picture> getPictures() {
		return pictures;
	}
}
