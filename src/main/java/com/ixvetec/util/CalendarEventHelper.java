package com.ixvetec.util;

import android.content.Intent;
import android.provider.CalendarContract;

import com.ixvetec.model.beans.Event;

/**
 * Builds the Intent that lets the phone's calendar app add an event.
 */
public class CalendarEventHelper {

	/**
	 * Request code of the calendar insert.
	 */
	public static final int SAVE_EVENT_RESULT = 1001;

	public static Intent saveToPhone(Event event) {
		return new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, event.getTitle())
				.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTime())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime());
	}
}
