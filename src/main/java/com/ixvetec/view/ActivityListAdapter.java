/*
 * Keeps its own copy of the activity items and draws one activity_stream_row per item, reusing
 * rows it is given. onDataChanged replaces the copy wholesale and clear hands it null, so the
 * adapter never holds the caller's list itself.
 */
package com.ixvetec.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.model.beans.ActivityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the activity stream: avatar, who, what, where and when. Avatars come through the
 * listener given to the constructor.
 */
public class ActivityListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private final DownloadImageListener downloadImageListener;

	private final List<ActivityItem> items = new ArrayList<ActivityItem>();

	public ActivityListAdapter(Context context, DownloadImageListener downloadImageListener) {
		this.inflater = LayoutInflater.from(context);
		this.downloadImageListener = downloadImageListener;
	}

	/**
	 * Shows the given items; null shows none.
	 */
	public void onDataChanged(List<ActivityItem> activities) {
		items.clear();
		if (activities != null) {
			items.addAll(activities);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		// Goes through onDataChanged so clearing also notifies the list view.
		onDataChanged(null);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ActivityItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the items are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every field below is set again so no earlier item's text
		// or avatar remains.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.activity_stream_row, parent, false);
		// The dateline is taken as seconds: times 1000 gives the milliseconds that
		// getRelativeTimeSpanString turns into relative text.
		ActivityItem item = items.get(position);
		((TextView) row.findViewById(R.id.activity_row_who)).setText(item.getUsername());
		((TextView) row.findViewById(R.id.activity_row_what)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.activity_row_where)).setText(item.getWhere());
		((TextView) row.findViewById(R.id.activity_row_when)).setText(
				DateUtils.getRelativeTimeSpanString(item.getDateline() * 1000));
		// The listener gets the view to fill, so the image loading happens outside this adapter.
		downloadImageListener.download(item.getAvatarUrl(), row.findViewById(R.id.activity_row_avatar));
		return row;
	}
}
