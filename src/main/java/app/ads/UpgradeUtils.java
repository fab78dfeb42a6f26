/*
 * createPackageContext succeeds only when the key app's package is installed and throws otherwise,
 * and any exception is read as not premium; isUpgraded gives the same answer as isPremium.
 */
package app.ads;

import android.content.Context;

/**
 * The purchase check: the player has upgraded when the key app is installed, the same probe as
 * AdManager's shouldShowAds.
 */
public final class UpgradeUtils {
    private static final String DECKED_APP_KEY = "games.f2f.decked.key";

    public static boolean isPremium(Context context) {
        try {
            context.createPackageContext(DECKED_APP_KEY, 0);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isUpgraded(Context context) {
        return isPremium(context);
    }
}
