/*
 * Sets a TextView's typeface from a font file in the app's assets; HelveticaNeue.ttf has its own
 * shortcut method.
 */
package com.ixvetec.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the fonts shipped in the assets.
 */
public class CustomUiUtils {

	public static void setHelveticaNeueFont(TextView textView) {
		setFont(textView, "HelveticaNeue.ttf", Typeface.NORMAL);
	}

	public static void setFont(TextView textView, String assetFontName, int typefaceStyle) {
		// Creates a new Typeface from the asset on every call.
		textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), assetFontName), typefaceStyle);
	}
}
