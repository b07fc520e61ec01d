package com.ixvetec.error;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error reported by the forum (its first error code and extra) or by the client.
 */
public class AppError {

	private final String code;
	private final String extra;
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	public AppError(String code) {
		this(code, null);
	}

	public AppError(String code, String extra) {
		this.code = code;
		this.extra = extra;
		errors.put(code, extra);
	}

	public String getCode() {
		return code;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Every error code of the response, with its extra.
	 */
	public Map<String, String> getErrors() {
		return errors;
	}
}
