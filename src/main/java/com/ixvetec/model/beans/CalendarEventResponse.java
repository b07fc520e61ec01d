package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of calendar events, ordered by start time.
 */
public class CalendarEventResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<CalendarEvent> postEvents = new ArrayList<CalendarEvent>();

	public ArrayList<CalendarEvent> getPostEvents() {
		return postEvents;
	}
}
