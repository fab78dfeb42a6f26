/*
 * Stand-in for the ad SDK (play-services-ads is not served here): no network, no ads.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no dimensions, unlike the SDK's sizes.
     */
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
