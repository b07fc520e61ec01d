package com.ixvetec.view;

import android.content.Context;

import com.ixvetec.model.beans.Event;

import java.util.ArrayList;

/**
 * Rows of the upcoming events list; a PaginableListAdapter adds them page by page.
 */
public class CalendarListAdapter extends EventListAdapter<Event> {

	private CalendarViewAdapter.EventClickListener eventClickListener;

	public CalendarListAdapter(Context context) {
		super(context, new ArrayList<Event>());
	}

	public void setEventClickListener(CalendarViewAdapter.EventClickListener eventClickListener) {
		this.eventClickListener = eventClickListener;
	}

	@Override
	protected void onClicked(Event event) {
		eventClickListener.onClicked(event);
	}
}
