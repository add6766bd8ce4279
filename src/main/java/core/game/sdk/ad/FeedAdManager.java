package core.game.sdk.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A feed ad shown in its container once filled.
 */
public class FeedAdManager extends ViewAdManager {
    public ViewGroup container;

    public FeedAdManager(Activity activity, String adId) {
        super(activity, adId, "Feed", "feedAdRate");
    }

    @Override
    public void load() {
        super.load();
        if (loaded && container != null) {
            container.addView(ad.getView());
        }
    }
}
