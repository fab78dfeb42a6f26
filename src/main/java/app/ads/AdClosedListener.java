/*
 * Holds the GamePlayActivity it was given and calls finish on it from onAdClosed, so the screen
 * ends only once the ad is dismissed; every other ad event keeps AdListener's default.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;

import games.f2f.decked.activity.GamePlayActivity;

/**
 * Listens to the back-pressed ad: once it closes, the back action goes on and the game screen
 * finishes.
 */
public final class AdClosedListener extends AdListener {
    private final GamePlayActivity gamePlayActivity;

    public AdClosedListener(GamePlayActivity gamePlayActivity) {
        this.gamePlayActivity = gamePlayActivity;
    }

    @Override
    public void onAdClosed() {
        gamePlayActivity.finish();
    }
}
