/*
 * Builds one HTTP request to the forum and returns the response body as UTF-8 text. The
 * constructor fixes the url and its query. execute opens a new HttpURLConnection each time, writes
 * a form-encoded or multipart body for POST, and reads the normal or the error stream. encode
 * serves both the query and the form body; multipart builds the whole body in memory before it is
 * written.
 */
package com.ixvetec.client.httprequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Sends one request with HttpURLConnection: GET params in the query, POST params form-encoded,
 * or multipart when files are given.
 */
public class HTTPRequest implements IHTTPRequest {

	/**
	 * Marks the start of each multipart part, and the Content-Type header announces the same
	 * value, so the content of a part must not contain it.
	 */
	private static final String BOUNDARY = "----forumappboundary";

	private final String url;

	public HTTPRequest(String baseUrl, List<BasicNameValuePair> getParams) {
		// The ? is added even when params is empty or null, leaving the url ending in a bare ?; a
		// base B with [("a","x y")] gives "B?a=x+y".
		this.url = baseUrl + "?" + encode(getParams);
	}

	/**
	 * Performs the request and returns the body as text.
	 */
	public String execute(boolean post, List<BasicNameValuePair> postParams, Map<String, File> files, int timeoutSeconds) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Seconds are turned into milliseconds for both timeouts, so 30 gives 30000 ms each.
		connection.setConnectTimeout(timeoutSeconds * 1000);
		connection.setReadTimeout(timeoutSeconds * 1000);
		if (post) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			byte[] body;
			// Any non-null files map, even an empty one, selects multipart, and postParams then
			// become plain form-data parts.
			if (files != null) {
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				body = multipart(postParams, files);
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				body = encode(postParams).getBytes("UTF-8");
			}
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		int responseCode = connection.getResponseCode();
		// For status 400 and above the error body is read and returned as text instead of an
		// IOException being thrown; a null error stream ends the loop at once and gives an empty
		// string.
		InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while (in != null && (read = in.read(buffer)) != -1) {
			result.write(buffer, 0, read);
		}
		connection.disconnect();
		return result.toString("UTF-8");
	}

	private static String encode(List<BasicNameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				try {
					builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return builder.toString();
	}

	private static byte[] multipart(List<BasicNameValuePair> params, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n"
						+ (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(file.getValue().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
