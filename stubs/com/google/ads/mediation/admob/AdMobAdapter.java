/*
 * Stand-in for the ad SDK (play-services-ads is not served here): no network, no ads.
 */
package com.google.ads.mediation.admob;

/** Names the AdMob network whose extras an AdRequest carries. */
public final class AdMobAdapter {
}
