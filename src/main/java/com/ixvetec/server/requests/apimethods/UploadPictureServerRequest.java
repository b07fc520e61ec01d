/*
 * Sends one picture file as a multipart POST to the album method or the avatar method, whichever
 * the caller passes to the constructor, and reads a Boolean result. The file goes under the
 * "picture" part, next to the caller's post parameters.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture file as a multipart POST: into an album, or as the member's avatar.
 */
public class UploadPictureServerRequest extends ServerRequest<Boolean> {

	public static final String ALBUM_API_METHOD = "album.uploadPicture";
	public static final String AVATAR_API_METHOD = "user.uploadAvatar";
	private static final String PICTURE = "picture";

	/**
	 * Expects ALBUM_API_METHOD or AVATAR_API_METHOD; the name is handed to the base class without
	 * a check.
	 */
	public UploadPictureServerRequest(String apiMethod) {
		super(apiMethod, HTTPMethod.POST);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Boolean> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		return new ServerRequestResponse<Boolean>(response.optBoolean("result"), null);
	}

	public static ServerRequestParams createRequestParams(String picturePath, List<BasicNameValuePair> postParams) {
		// new File(picturePath) throws NullPointerException on a null path, and nothing here
		// checks that the file exists. The single-entry map cannot be changed afterwards.
		return new ServerRequestParams(null, postParams, Collections.singletonMap(PICTURE, new File(picturePath)));
	}

}
