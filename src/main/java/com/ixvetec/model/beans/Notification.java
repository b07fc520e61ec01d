package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * One notification line: its type name, how many there are, and the forum's phrase for it.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String total;
	private final String phrase;

	public Notification(String name, String total, String phrase) {
		this.name = name;
		this.total = total;
		this.phrase = phrase;
	}

	public String getName() {
		return name;
	}

	/**
	 * Text, since it goes straight into a TextView.
	 */
	public String getTotal() {
		return total;
	}

	public String getPhrase() {
		return phrase;
	}
}
