/*
 * Wraps one AdView that fills the layout's width; the owner forwards its ad listener, ad loading
 * and the activity's resume and pause to it.
 */
package com.ixvetec.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * The footer ad: a layout holding one banner.
 */
public class VBAdMobLayout extends LinearLayout {

	private final AdView adView;

	public VBAdMobLayout(Context context) {
		super(context);
		adView = new AdView(context);
		addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdListener(AdListener adListener) {
		adView.setAdListener(adListener);
	}

	public void loadAds() {
		adView.loadAd();
	}

	/**
	 * Call from the hosting activity's onResume and onPause so the banner resumes and pauses with
	 * it.
	 */
	public void onResume() {
		adView.resume();
	}

	public void onPause() {
		adView.pause();
	}
}
