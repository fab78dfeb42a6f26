/*
 * Decides whether the app shows ads, then builds, loads and shows them through the Google Mobile
 * Ads SDK. The constructor picks one fixed set of app and ad unit IDs and sets the child-directed
 * flag. Every public method first calls shouldShowAds, which turns ads off when a separate key
 * package is installed. Banner and medium rectangle views are created and loaded in one call. Each
 * interstitial is split into a load method, which stores the ad in a field, and a later show
 * method, which reads that field, so the load must run before the show.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import games.f2f.decked.activity.GamePlayActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdManager {
    static {
        new Companion(null);
    }

    /**
     * Package name probed by shouldShowAds; if it is on the device, all ads are switched off.
     */
    private static final String DECKED_APP_KEY = "games.f2f.decked.key";
    private String appId = "<ADMOB_APP_ID>";
    /**
     * When true, createAdRequest tags requests as child-directed and caps the content rating at G;
     * only the first constructor branch sets it.
     */
    private boolean childDirected;
    private String bannerAdUnitId;
    private String backPressedAdUnitId;
    private InterstitialAd backPressedAd;
    private String gatherDeckAdUnitId;
    private InterstitialAd gatherDeckAd;
    private String mediumRectangleAdUnitId;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * When the check passes, appId keeps its field default. Otherwise appId and all four unit IDs
     * are replaced: the back-pressed and gather-deck interstitials share one unit, the banner and
     * medium rectangle share another, and childDirected stays false.
     */
    public AdManager() {
        // The "standard" build uses its own ad units.
        if ("standard".hashCode() == 1312628413 && "standard".equals("standard")) {
            this.bannerAdUnitId = "<BANNER_AD_UNIT_ID>";
            this.backPressedAdUnitId = "<BACK_PRESSED_AD_UNIT_ID>";
            this.gatherDeckAdUnitId = "<GATHER_DECK_AD_UNIT_ID>";
            this.mediumRectangleAdUnitId = "<MEDIUM_RECTANGLE_AD_UNIT_ID>";
            this.childDirected = true;
            return;
        }
        this.appId = "ca-app-pub-3940256099942544~3347511713";
        this.bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
        this.backPressedAdUnitId = "ca-app-pub-3940256099942544/1033173712";
        this.gatherDeckAdUnitId = "ca-app-pub-3940256099942544/1033173712";
        this.mediumRectangleAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    }

    // Ads are hidden once the key app is installed.
    private final boolean shouldShowAds(Context context) {
        // A null context, or any exception from the package lookup such as the package being
        // absent, leaves the result true, so ads are shown.
        boolean z = true;
        if (context != null) {
            try {
                context.createPackageContext(DECKED_APP_KEY, 1);
                z = false;
            } catch (Exception unused) {
            }
        }
        return z;
    }

    public final AdRequest createAdRequest() {
        Bundle bundle = new Bundle();
        bundle.putString("max_ad_content_rating", "G");
        // The extras bundle is attached only in the child-directed branch; otherwise a bare
        // request is built and the bundle goes unused.
        AdRequest.Builder builder = this.childDirected ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).tagForChildDirectedTreatment(true) : new AdRequest.Builder();
        return builder.build();
    }

    public final AdView createBannerAd(Context context) {
        if (!shouldShowAds(context)) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(this.bannerAdUnitId);
        adView.loadAd(createAdRequest());
        return adView;
    }

    public final void loadBackPressedAd(GamePlayActivity gamePlayActivity) {
        if (shouldShowAds(gamePlayActivity)) {
            this.backPressedAd = new InterstitialAd(gamePlayActivity);
            this.backPressedAd.setAdUnitId(this.backPressedAdUnitId);
            this.backPressedAd.loadAd(createAdRequest());
            this.backPressedAd.setAdListener(new AdClosedListener(gamePlayActivity));
        }
    }

    public final void loadGatherDeckAd(Context context) {
        if (shouldShowAds(context)) {
            this.gatherDeckAd = new InterstitialAd(context);
            this.gatherDeckAd.setAdUnitId(this.gatherDeckAdUnitId);
            this.gatherDeckAd.loadAd(createAdRequest());
        }
    }

    public final void initializeAds(Context context) {
        if (shouldShowAds(context)) {
            MobileAds.initialize(context, this.appId);
        }
    }

    public final AdView createMediumRectangleAd(Context context) {
        if (!shouldShowAds(context)) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(this.mediumRectangleAdUnitId);
        adView.loadAd(createAdRequest());
        return adView;
    }

    /**
     * Returns true only when ads are enabled and the stored interstitial has finished loading and
     * was shown; returns false when ads are hidden or the load is still pending.
     */
    public final boolean showBackPressedAd(Context context) {
        if (shouldShowAds(context)) {
            InterstitialAd interstitialAd = this.backPressedAd;
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    return true;
                }
            } else {
                // Reached when ads are enabled but loadBackPressedAd never stored an ad, for
                // example because it ran while ads were off; the call then throws naming
                // backPressedAd.
                Intrinsics.throwUninitializedPropertyAccessException("backPressedAd");
                throw null;
            }
        }
        return false;
    }

    /**
     * Same flow as showBackPressedAd but with no return value, so it also throws if
     * loadGatherDeckAd did not store an ad first.
     */
    public final void showGatherDeckAd(Context context) {
        if (shouldShowAds(context)) {
            InterstitialAd interstitialAd = this.gatherDeckAd;
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gatherDeckAd");
                throw null;
            }
        }
    }
}
