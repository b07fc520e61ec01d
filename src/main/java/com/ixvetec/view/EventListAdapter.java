/*
 * Binds Event rows from an ArrayAdapter and tracks which events the user has checked in a separate
 * list that outlives row recycling. moderateItem toggles whether check boxes show and redraws; the
 * clearChecked forms empty or shrink the checked list and redraw so the boxes update. Subclasses
 * say what a tap on a row does.
 */
package com.ixvetec.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.model.beans.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Event rows (title, date, time). In moderate mode each row has a check box; the checked events
 * can then be saved.
 */
public abstract class EventListAdapter<E extends Event> extends ArrayAdapter<E> {

	/**
	 * Matching is by Event's equals, so contains and remove find events as that method defines.
	 */
	private final ArrayList<E> checkedList = new ArrayList<E>();
	private boolean moderate = false;

	public EventListAdapter(Context context, List<E> events) {
		super(context, R.layout.calendar_event_cell, events);
	}

	/**
	 * A row was tapped.
	 */
	protected abstract void onClicked(E event);

	public void moderateItem(boolean moderate) {
		this.moderate = moderate;
		notifyDataSetChanged();
	}

	public int getCheckedSize() {
		return checkedList.size();
	}

	/**
	 * A copy, so the caller may clear events while it walks it.
	 */
	public ArrayList<E> getCheckedList() {
		return new ArrayList<E>(checkedList);
	}

	public void clearChecked(E event) {
		checkedList.remove(event);
		notifyDataSetChanged();
	}

	public void clearChecked() {
		checkedList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.calendar_event_cell, null);
		}
		final E event = getItem(position);
		Date start = new Date(event.getStartTime());
		((TextView) convertView.findViewById(R.id.event_title)).setText(event.getTitle());
		((TextView) convertView.findViewById(R.id.event_date)).setText(DateFormat.getDateFormat(getContext()).format(start));
		((TextView) convertView.findViewById(R.id.event_time)).setText(DateFormat.getTimeFormat(getContext()).format(start));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.event_check);
		// Detached before setChecked so a recycled row's old listener does not edit the checked
		// list for its previous event.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkedList.contains(event));
		// Hidden boxes keep their checked state, so leaving moderate mode does not clear the
		// selection.
		checkBox.setVisibility(moderate ? View.VISIBLE : View.GONE);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Removing first keeps each event in the list at most once when it is checked
				// again.
				checkedList.remove(event);
				if (isChecked) {
					checkedList.add(event);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClicked(event);
			}
		});
		return convertView;
	}
}
