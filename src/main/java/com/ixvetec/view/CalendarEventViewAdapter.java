/*
 * Shows a given list of calendar events with the shared event row and passes each tapped event to
 * the listener from the constructor.
 */
package com.ixvetec.view;

import android.content.Context;

import com.ixvetec.model.beans.CalendarEvent;

import java.util.ArrayList;

/**
 * Rows of the events of the day chosen in the month view.
 */
public class CalendarEventViewAdapter extends EventListAdapter<CalendarEvent> {

	public interface EventClickListener {
		void onClicked(CalendarEvent calendarEvent);
	}

	private final EventClickListener eventClickListener;

	public CalendarEventViewAdapter(Context context, ArrayList<CalendarEvent> calendarEvents, EventClickListener eventClickListener) {
		// ArrayAdapter keeps this list as its backing store rather than copying it.
		super(context, calendarEvents);
		this.eventClickListener = eventClickListener;
	}

	@Override
	protected void onClicked(CalendarEvent calendarEvent) {
		eventClickListener.onClicked(calendarEvent);
	}
}
