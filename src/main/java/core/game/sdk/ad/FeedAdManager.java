package core.game.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A feed ad shown in its container once filled. AppConstants.loadFeedAd applies the feed rate.
 */
public class FeedAdManager extends ViewAdManager {
    public ViewGroup container;

    public FeedAdManager(Activity activity, String adId) {
        super(activity, adId, "Feed", null);
    }

    @Override
    public void load() {
        super.load();
        if (canShow() && container != null) {
            container.addView(ad.getView());
        }
    }
}
