/*
 * Immutable, serializable calendar event whose five values are fixed in the constructor and only
 * read back through getters; CalendarEvent extends it to place the event on its start day.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A forum calendar event; its discussion lives in the node nodeId. Times are in milliseconds.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	/**
	 * Epoch milliseconds; CalendarEvent passes this to Calendar.setTimeInMillis to find the start
	 * day.
	 */
	private final long startTime;
	private final long endTime;
	private final String nodeId;

	public Event(String title, String description, long startTime, long endTime, String nodeId) {
		this.title = title;
		this.description = description;
		this.startTime = startTime;
		this.endTime = endTime;
		this.nodeId = nodeId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getNodeId() {
		return nodeId;
	}
}
