package core.game.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * An interstitial shows as soon as it is filled, unless paused or its rate says no.
 */
public class InterstitialAdManager extends ViewAdManager {
    public Dialog dialog;

    public InterstitialAdManager(Activity activity, String adId) {
        super(activity, adId, "Interstitial", "interstitialRate");
    }

    @Override
    public void load() {
        super.load();
        if (canShow() && !activity.isFinishing()) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ad.getView());
            ad.getView().setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }
}
