package core.game.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdManager extends ViewAdManager {
    public BannerAdManager(Activity activity, String adId) {
        super(activity, adId, "Banner", "bannerRate");
    }

    /** The banner's view when one may show, or null. */
    public View bannerView() {
        return canShow() ? ad.getView() : null;
    }

    /** Loads a new banner; one on screen is replaced by it, or removed when none may show. */
    public void refresh() {
        View old = ad != null ? ad.getView() : null;
        ViewGroup parent = old != null ? (ViewGroup) old.getParent() : null;
        load();
        if (parent != null) {
            ViewGroup.LayoutParams params = old.getLayoutParams();
            parent.removeView(old);
            View banner = bannerView();
            if (banner != null) {
                parent.addView(banner, params);
            }
        }
    }
}
