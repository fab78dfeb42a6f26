/*
 * Stand-in for the ad SDK (play-services-ads is not served here): no network, no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view in the ad's place. */
public final class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, while the SDK fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
