package com.ixvetec.model.beans;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;

/**
 * An event as the month view places it: on the day it starts.
 */
public class CalendarEvent extends Event {

	private static final long serialVersionUID = 1L;

	public CalendarEvent(String title, String description, long startTime, long endTime, String nodeId) {
		super(title, description, startTime, endTime, nodeId);
	}

	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartTime());
		return calendar;
	}

	/**
	 * True when the event starts on day.
	 */
	public boolean compare(CalendarDay day) {
		return CalendarDay.from(getCalendar()).equals(day);
	}
}
