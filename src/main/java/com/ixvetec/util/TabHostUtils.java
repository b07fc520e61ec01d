/*
 * Makes a centered text view carrying the label string resource, with the icon in the top compound
 * slot so it sits above the text.
 */
package com.ixvetec.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Builds the indicator of a tab: its label under its icon.
 */
public class TabHostUtils {

    public static View createTabIndicator(Context context, TabHost tabHost, int labelStringRes, int iconDrawableRes) {
        TextView indicator = new TextView(context);
        indicator.setText(labelStringRes);
        indicator.setGravity(Gravity.CENTER);
        // Arguments are left, top, right, bottom; 0 leaves a side without a drawable.
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, iconDrawableRes, 0, 0);
        return indicator;
    }
}
