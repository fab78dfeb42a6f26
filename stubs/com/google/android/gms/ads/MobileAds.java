/*
 * Stand-in for the ad SDK (play-services-ads is not served here): no network, no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing here, unlike the SDK, which starts its services.
     */
    public static void initialize(Context context, String appId) {
    }
}
