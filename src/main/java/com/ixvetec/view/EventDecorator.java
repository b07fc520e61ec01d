/*
 * Tells the calendar view which days get a dot: shouldDecorate checks a day against the set built
 * from the given collection, and decorate adds a red dot of radius 5.
 */
package com.ixvetec.view;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the days that have events with a dot.
 */
public class EventDecorator implements DayViewDecorator {

	private final HashSet<CalendarDay> days;

	public EventDecorator(Collection<CalendarDay> days) {
		// Copied into a set, so later changes to the caller's collection have no effect.
		this.days = new HashSet<CalendarDay>(days);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return days.contains(day);
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new DotSpan(5, Color.RED));
	}
}
