package com.ixvetec.model.helper;

import com.ixvetec.model.beans.CalendarEventResponse;
import com.ixvetec.model.beans.Event;
import com.ixvetec.view.PaginableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the events of one page of calendar events as list rows.
 */
public class EvenListExtractor implements PaginableListAdapter.ItemExtractor<CalendarEventResponse, Event> {

	@Override
	public List<Event> extract(CalendarEventResponse content) {
		return new ArrayList<Event>(content.getPostEvents());
	}
}
