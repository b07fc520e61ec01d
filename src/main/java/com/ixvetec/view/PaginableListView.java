package com.ixvetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list a PaginableListAdapter pages: it loads the next page when this list shows its last row.
 */
public class PaginableListView extends ListView {

	public PaginableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
