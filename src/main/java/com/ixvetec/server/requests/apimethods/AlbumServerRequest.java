/*
 * Fetches one page of an album's pictures with a GET call to album.fetch. It gives only
 * parseContent to its PaginableServerRequest base, not parseOutput, and the album id goes into the
 * query.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.model.beans.AlbumResponse;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of an album's pictures.
 */
public class AlbumServerRequest extends PaginableServerRequest<AlbumResponse> {

	private static final String API_METHOD = "album.fetch";
	private static final String ALBUM_ID = "albumid";

	public AlbumServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected AlbumResponse parseContent(JSONObject response) throws JSONException {
		// The whole answer object is handed over, not a sub-key, so AlbumResponse.fromJson decides
		// which fields it reads.
		return AlbumResponse.fromJson(response);
	}

	public static ServerRequestParams createRequestParams(int albumId) {
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// The int is sent as its decimal string, for example 42 becomes "42".
		getParams.add(new BasicNameValuePair(ALBUM_ID, String.valueOf(albumId)));
		return new ServerRequestParams(getParams, null, null);
	}

}
