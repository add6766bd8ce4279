package core.game.sdk.ad;

import android.app.Activity;

import net.adnetwork.sdk.ViewAd;

import app.util.ConfigStore;
import app.util.RandomSource;

/**
 * A slot whose ad is a view (banner, interstitial, feed). While paused it shows nothing, and the
 * stored rate (percent) decides, at each load, whether a filled ad shows; a slot without a rate
 * key leaves that to its caller.
 */
public abstract class ViewAdManager extends AdManager {
    public boolean paused;
    public ViewAd ad;
    public boolean rateAllows;
    private final String format;
    private final String rateKey;

    protected ViewAdManager(Activity activity, String adId, String format, String rateKey) {
        super(activity, adId);
        this.format = format;
        this.rateKey = rateKey;
    }

    @Override
    public void load() {
        ad = new ViewAd(activity, format, adId);
        loaded = ad.load();
        ConfigStore.getInstance(activity);
        rateAllows = rateKey == null || RandomSource.random.nextInt(100) < ConfigStore.prefs.getInt(rateKey, 100);
    }

    /** True when a filled ad may show now. */
    public boolean canShow() {
        return loaded && !paused && rateAllows;
    }
}
