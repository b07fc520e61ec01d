package com.ixvetec.client.httprequest;

/**
 * One request parameter; the value may be null and is then sent empty.
 */
public class BasicNameValuePair {

	private final String name;
	private final String value;

	public BasicNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
