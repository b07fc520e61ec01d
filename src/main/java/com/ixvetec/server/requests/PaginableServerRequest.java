/*
 * Adds paging to a ServerRequest: the page set with setPage goes out as the pagenumber GET
 * parameter through the addGetParams hook. The subclass parses the content in parseContent, and
 * parseOutput wraps it with the page number and total pages the forum answers, so the caller can
 * tell whether another page follows.
 */
package com.ixvetec.server.requests;

import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.IHTTPRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for one page ("pagenumber") of a paged answer; the forum answers with its page number
 * and total pages beside the content.
 */
public abstract class PaginableServerRequest<T> extends ServerRequest<PaginableServerResponse<T>> {

	/**
	 * One-based; stays 1 until setPage is called.
	 */
	private int page = 1;

	public PaginableServerRequest(String apiMethod, HTTPMethod httpMethod) {
		super(apiMethod, httpMethod);
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void addGetParams(List<BasicNameValuePair> getParams) {
		// Runs after the base and caller parameters, so pagenumber comes last in the query.
		getParams.add(new BasicNameValuePair("pagenumber", String.valueOf(page)));
	}

	@Override
	protected ServerRequestResponse<PaginableServerResponse<T>> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException {
		// When the forum omits the fields, the requested page and one total page are used; for
		// page 1 that gives hasNextPage false.
		PaginableServerResponse<T> result = new PaginableServerResponse<T>(parseContent(response),
				response.optInt("pagenumber", page), response.optInt("totalpages", 1));
		return new ServerRequestResponse<PaginableServerResponse<T>>(result, null);
	}

	protected abstract T parseContent(JSONObject response) throws JSONException;
}
