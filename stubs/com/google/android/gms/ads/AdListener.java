// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the listener of an
// InterstitialAd, with the callbacks that AdsControl overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
