package com.ixvetec.server.requests;

import com.ixvetec.error.AppError;

/**
 * The parsed content of an answer, or its error.
 */
public class ServerRequestResponse<T> {

	private final T content;
	private final AppError error;

	public ServerRequestResponse(T content, AppError error) {
		this.content = content;
		this.error = error;
	}

	public T getContent() {
		return content;
	}

	public AppError getError() {
		return error;
	}
}
