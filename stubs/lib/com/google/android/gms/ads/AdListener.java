// Plain stand-in for the Google Mobile Ads listener (an ad service this build cannot reach): no-op callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
