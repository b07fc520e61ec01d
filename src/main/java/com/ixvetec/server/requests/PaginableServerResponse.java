/*
 * Immutable, serializable page of a paged answer holding its content, its page number and the
 * total page count.
 */
package com.ixvetec.server.requests;

import java.io.Serializable;

/**
 * One page of a paged answer.
 */
public class PaginableServerResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T responseContent;
	private final int pageNumber;
	private final int totalPages;

	public PaginableServerResponse(T responseContent, int pageNumber, int totalPages) {
		this.responseContent = responseContent;
		this.pageNumber = pageNumber;
		this.totalPages = totalPages;
	}

	public T getResponseContent() {
		return responseContent;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Page 2 of 3 gives true and 3 of 3 gives false; a total of 0 also gives false.
	 */
	public boolean hasNextPage() {
		return pageNumber < totalPages;
	}
}
