package com.ixvetec.util;

import android.app.Activity;
import android.view.View;

import com.ixvetec.R;

/**
 * Gives a screen's title the look of a button, as it opens the main menu.
 */
public class LayoutHelper {

	public static void decor(Activity activity) {
		View titleText = activity.findViewById(R.id.title_text);
		titleText.setBackgroundResource(R.drawable.transparent_button_background);
		titleText.setPadding(10, 2, 10, 2);
	}
}
