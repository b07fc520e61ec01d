package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * A request to the forum API whose answer reaches a listener.
 */
public interface IServerRequest {

	enum HTTPMethod {
		GET, POST
	}

	interface ServerRequestListener<T> {

		void onServerRequestSuccess(T response);

		void onServerRequestError(AppError error);

		void onServerRequestCanceled();
	}
}
