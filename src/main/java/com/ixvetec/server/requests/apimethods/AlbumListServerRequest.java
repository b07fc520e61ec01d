/*
 * Lists the albums of one member with a GET call to album.fetchList. The user id goes into the
 * query, and parseOutput builds one Album per element of the answer's albums array, in the
 * server's order. The result is a plain List with no wrapper bean.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Album;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a member's albums.
 */
public class AlbumListServerRequest extends ServerRequest<List<Album>> {

	private static final String API_METHOD = "album.fetchList";
	private static final String USER_ID = "userid";
	private static final String ALBUMS = "albums";

	public AlbumListServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<List<Album>> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		List<Album> albums = new ArrayList<Album>();
		// A missing albums key makes getJSONArray throw JSONException; an empty array yields an
		// empty list, so a member with no albums is not an error.
		JSONArray array = response.getJSONArray(ALBUMS);
		for (int i = 0; i < array.length(); i++) {
			albums.add(Album.fromJson(array.getJSONObject(i)));
		}
		// The parse succeeded, so the error is null.
		return new ServerRequestResponse<List<Album>>(albums, null);
	}

	public static ServerRequestParams createRequestParams(String userId) {
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// userId is sent unchanged as the userid query parameter; it is not checked here.
		getParams.add(new BasicNameValuePair(USER_ID, userId));
		return new ServerRequestParams(getParams, null, null);
	}

}
