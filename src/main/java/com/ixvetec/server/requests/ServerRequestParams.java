package com.ixvetec.server.requests;

import com.ixvetec.client.httprequest.BasicNameValuePair;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The GET and POST parameters of a request, the files it uploads (sent as multipart), and extra
 * data for the request itself.
 */
public class ServerRequestParams {

	private final List<BasicNameValuePair> getParams;
	private final List<BasicNameValuePair> postParams;
	private final Map<String, File> files;
	private Map<String, Object> extraData;

	public ServerRequestParams(List<BasicNameValuePair> getParams, List<BasicNameValuePair> postParams, Map<String, File> files) {
		this.getParams = getParams;
		this.postParams = postParams;
		this.files = files;
	}

	public List<BasicNameValuePair> getGetParams() {
		return getParams;
	}

	public List<BasicNameValuePair> getPostParams() {
		return postParams;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setExtraData(Map<String, Object> extraData) {
		this.extraData = extraData;
	}

	public Map<String, Object> getExtraData() {
		return extraData;
	}
}
