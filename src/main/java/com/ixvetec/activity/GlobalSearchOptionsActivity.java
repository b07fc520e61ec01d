package com.ixvetec.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvetec.R;

/**
 * The search screen that the search key opens on home; it shows its title only.
 */
public class GlobalSearchOptionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		((TextView) findViewById(R.id.title_text)).setText(R.string.global_search_title);
	}
}
