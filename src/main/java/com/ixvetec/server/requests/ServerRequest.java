/*
 * Each subclass names one API method and parses the answer in parseOutput. syncExecute builds the
 * query from the api_ parameters, the caller's parameters and the addGetParams hook, sends it,
 * turns the forum's errors array into an AppError, and otherwise parses the answer. asyncExecute
 * runs syncExecute on a shared thread pool and posts the result to the main thread. The static
 * CANCELED set, shared by all requests, lets cancelRequestsForListener turn any pending result for
 * a listener into onServerRequestCanceled.
 */
package com.ixvetec.server.requests;

import android.os.Handler;
import android.os.Looper;

import com.ixvetec.BrandConstants;
import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.client.httprequest.BasicNameValuePair;
import com.ixvetec.client.httprequest.HTTPRequest;
import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.util.ServicesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of one forum API method. asyncExecute sends it off the main thread and hands the parsed
 * answer, or the forum's first error, to the listener on the main thread.
 */
public abstract class ServerRequest<T> implements IServerRequest {

	public static final int URGENT_PRIORITY = 0;
	public static final int NORMAL_PRIORITY = 1;
	/**
	 * Passed to HTTPRequest.execute as the timeout when the short constructor is used.
	 */
	private static final int DEFAULT_TIMEOUT = 30;

	/**
	 * Cached pool: requests run concurrently on reused or new threads, with no order between them.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Identity-based, so listeners match by reference rather than equals; synchronized because
	 * every request and thread shares it.
	 */
	private static final Set<ServerRequestListener<?>> CANCELED = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<ServerRequestListener<?>, Boolean>()));

	protected String API_V = "1";

	private final String apiMethod;
	private final HTTPMethod httpMethod;
	private final int timeout;
	/**
	 * All parts null, so syncExecute can read the params without checking for null first.
	 */
	private ServerRequestParams serverRequestParams = new ServerRequestParams(null, null, null);
	private ServerRequestListener<T> listener;

	public ServerRequest(String apiMethod, HTTPMethod httpMethod) {
		this(apiMethod, httpMethod, 0, false, false, NORMAL_PRIORITY, DEFAULT_TIMEOUT);
	}

	public ServerRequest(String apiMethod, HTTPMethod httpMethod, int retries, boolean secure, boolean cached, int priority, int timeout) {
		this.apiMethod = apiMethod;
		this.httpMethod = httpMethod;
		this.timeout = timeout;
	}

	public void setServerRequestParams(ServerRequestParams serverRequestParams) {
		this.serverRequestParams = serverRequestParams;
	}

	public void setServerRequestListener(ServerRequestListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Drops the answers still due to this listener; it hears onServerRequestCanceled instead.
	 */
	public static void cancelRequestsForListener(ServerRequestListener<?> listener) {
		// A later asyncExecute with the same listener clears the mark, so any earlier request for
		// it still in flight is then delivered normally.
		if (listener != null) {
			CANCELED.add(listener);
		}
	}

	public void asyncExecute() {
		// Captured now, so a later setServerRequestListener does not redirect this answer.
		final ServerRequestListener<T> requestListener = listener;
		if (requestListener != null) {
			// Clears any old cancel mark, so this new request is not dropped.
			CANCELED.remove(requestListener);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final ServerRequestResponse<T> response = syncExecute();
				// Posting to the main looper makes every listener callback run on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(requestListener, response);
					}
				});
			}
		});
	}

	private void deliver(ServerRequestListener<T> requestListener, ServerRequestResponse<T> response) {
		if (requestListener == null) {
			return;
		}
		// Checked at delivery, so a cancel that comes after the network call but before this runs
		// still drops the answer.
		if (CANCELED.contains(requestListener)) {
			requestListener.onServerRequestCanceled();
		} else if (response.getError() != null) {
			requestListener.onServerRequestError(response.getError());
		} else {
			requestListener.onServerRequestSuccess(response.getContent());
		}
	}

	/**
	 * Sends the request on the calling thread and returns the parsed answer or its error.
	 */
	public ServerRequestResponse<T> syncExecute() {
		// Read once, so every step below uses the same params even if they are replaced meanwhile.
		ServerRequestParams params = serverRequestParams;
		AuthenticationInfo authenticationInfo = getAuthenticationInfo(params);
		List<BasicNameValuePair> getParams = new ArrayList<BasicNameValuePair>();
		getParams.add(new BasicNameValuePair("api_m", apiMethod));
		getParams.add(new BasicNameValuePair("api_v", API_V));
		getParams.add(new BasicNameValuePair("api_key", BrandConstants.API_KEY));
		// The value is null when no authenticator is set.
		getParams.add(new BasicNameValuePair("api_s", authenticationInfo == null ? null : authenticationInfo.getAccessToken()));
		if (params.getGetParams() != null) {
			// The caller's parameters follow the four api_ ones and precede those added by
			// addGetParams.
			getParams.addAll(params.getGetParams());
		}
		addGetParams(getParams);
		HTTPRequest httpRequest = new HTTPRequest(BrandConstants.BRAND_URL + "/api.php", getParams);
		try {
			// Attached files force a POST even when the method is GET.
			String body = httpRequest.execute(httpMethod == HTTPMethod.POST || params.getFiles() != null,
					params.getPostParams(), params.getFiles(), timeout);
			JSONObject root = new JSONObject(body);
			JSONArray errors = root.optJSONArray("errors");
			// Each error is an array of a code and an optional extra; with [["a","x"],["b"]] the
			// AppError gets code "a" and extra "x", and "b" goes into its errors map with null.
			if (errors != null && errors.length() > 0) {
				AppError appError = null;
				for (int i = 0; i < errors.length(); i++) {
					JSONArray error = errors.getJSONArray(i);
					String extra = error.length() > 1 ? error.getString(1) : null;
					if (appError == null) {
						appError = new AppError(error.getString(0), extra);
					} else {
						appError.getErrors().put(error.getString(0), extra);
					}
				}
				// Only the first error's code is tested; when it counts as success, parseOutput
				// gets the whole answer, errors included.
				if (!isSuccessErrorCode(appError.getCode())) {
					return new ServerRequestResponse<T>(null, appError);
				}
			}
			return parseOutput(root, httpRequest);
		} catch (IOException e) {
			// An IOException maps to the network error code, and a JSONException, from the body or
			// from parseOutput, maps to the unexpected response code.
			return new ServerRequestResponse<T>(null, new AppError(ErrorCodes.NETWORK_ERROR_CODE, e.getMessage()));
		} catch (JSONException e) {
			return new ServerRequestResponse<T>(null, new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE, e.getMessage()));
		}
	}

	/**
	 * Lets a request add GET parameters of its own, such as a page number.
	 */
	protected void addGetParams(List<BasicNameValuePair> getParams) {
	}

	protected abstract ServerRequestResponse<T> parseOutput(JSONObject response, IHTTPRequest httpRequest) throws JSONException;

	protected boolean isSuccessErrorCode(String errorCode) {
		// By default no error code counts as success; subclasses override this to let chosen codes
		// reach parseOutput.
		return false;
	}

	protected AuthenticationInfo getAuthenticationInfo(ServerRequestParams serverRequestParams) {
		// The default ignores its argument and uses the current authenticator's info; it returns
		// null when no authenticator is set.
		return ServicesManager.getAuthenticator() == null ? null : ServicesManager.getAuthenticator().getAuthenticationInfo();
	}
}
