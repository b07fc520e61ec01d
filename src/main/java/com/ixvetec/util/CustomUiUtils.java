package com.ixvetec.util;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the fonts shipped in the assets; each font file is loaded once.
 */
public class CustomUiUtils {

	private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

	public static void setHelveticaNeueFont(TextView textView) {
		setFont(textView, "HelveticaNeue.ttf", Typeface.NORMAL);
	}

	public static void setFont(TextView textView, String assetFontName, int typefaceStyle) {
		Typeface typeface = TYPEFACES.get(assetFontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(textView.getContext().getAssets(), assetFontName);
			TYPEFACES.put(assetFontName, typeface);
		}
		textView.setTypeface(typeface, typefaceStyle);
	}
}
