/*
 * Plain stand-in of the ad network's reward video (see AdNetwork): not the real ad SDK.
 */
package net.adnetwork.sdk;

import android.app.Activity;

public class RewardVideoAd {
    public interface Listener {
        void onAdShow(String ecpm);

        void onRewardVerify(boolean verified);

        void onVideoError();

        void onShowFail(String msg);

        void onAdClose();
    }

    public final String adId;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAd(String adId) {
        this.adId = adId;
    }

    /** Fills only once the network is started. */
    public boolean load() {
        loaded = AdNetwork.isStarted() && adId != null && !adId.isEmpty();
        shown = false;
        return loaded;
    }

    /** An ad plays once: after a show it is no longer ready until loaded again. */
    public boolean isReady() {
        return loaded && !shown;
    }

    /** Accepts the show when ready; the events follow on the main thread. */
    public boolean show(Activity activity, Listener listener) {
        if (!isReady() || activity == null) {
            return false;
        }
        shown = true;
        AdNetwork.Outcome outcome = AdNetwork.nextOutcome;
        AdNetwork.nextOutcome = AdNetwork.Outcome.COMPLETE;
        AdNetwork.MAIN.post(() -> {
            if (outcome == AdNetwork.Outcome.SHOW_FAIL) {
                listener.onShowFail("ad " + adId + " could not be shown");
                return;
            }
            listener.onAdShow(AdNetwork.ecpmOf(adId));
            if (outcome == AdNetwork.Outcome.VIDEO_ERROR) {
                listener.onVideoError();
            } else if (outcome == AdNetwork.Outcome.COMPLETE) {
                listener.onRewardVerify(true);
            }
            listener.onAdClose();
        });
        return true;
    }
}
