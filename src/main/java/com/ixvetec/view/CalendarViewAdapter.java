package com.ixvetec.view;

import com.ixvetec.model.beans.Event;

/**
 * Holds the listener of taps on calendar event rows.
 */
public class CalendarViewAdapter {

	public interface EventClickListener {
		void onClicked(Event event);
	}
}
