/*
 * Fetches the text of one forum phrase with a GET call to phrase.fetch. The phrase id goes into
 * the query, and the answer's phrase field becomes a Phrase.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.Phrase;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the text of one forum phrase.
 */
public class PhraseServerRequest extends ServerRequest<Phrase> {

	private static final String API_METHOD = "phrase.fetch";
	private static final String PHRASE_PARAMETER = "phrase";
	/**
	 * It has the same value as the query key but a different role: this one names the field in the
	 * answer, so each can change on its own.
	 */
	private static final String PHRASE_JSON_FIELD = "phrase";

	public PhraseServerRequest() {
		super(API_METHOD, HTTPMethod.GET);
		API_V = String.valueOf(533);
	}

	@Override
	protected ServerRequestResponse<Phrase> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// getString throws JSONException when the phrase field is missing, so an unknown phrase
		// fails rather than giving an empty text.
		return new ServerRequestResponse<Phrase>(new Phrase(response.getString(PHRASE_JSON_FIELD)), null);
	}

	public static ServerRequestParams createRequestParams(String phraseId) {
		ArrayList<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		// The phrase id is passed through unchecked.
		getParams.add(new BasicNameValuePair(PHRASE_PARAMETER, phraseId));
		return new ServerRequestParams(getParams, null, null);
	}
}
