/*
 * Stand-in for the ad SDK (play-services-ads is not served here): no network, no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Counts as loaded once loadAd ran; show() closes it at once. */
public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Calls onAdClosed even when nothing was loaded, whereas the SDK shows nothing then.
     */
    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
