package core.game.sdk.ad;

import android.app.Activity;

/**
 * One ad slot on one activity: loads its ad from the ad network.
 */
public abstract class AdManager {
    public final Activity activity;
    public final String adId;
    public boolean loaded;

    protected AdManager(Activity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public abstract void load();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + adId + ")";
    }
}
