/*
 * load must run before show. It records loaded and loadedAt, and show refuses while nothing is
 * loaded or the network ad is not ready. Each show builds a new result object, and only the
 * listener's close or show-fail events hand it on.
 */
package core.game.sdk.ad;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import net.adnetwork.sdk.RewardVideoAd;

import java.util.HashMap;
import java.util.UUID;

import app.util.FunGameLog;

/**
 * A reward video slot. A showing's events become one result JSON handed to the callback
 * registered under adScene.
 */
public class RewardAdManager extends AdManager {
    public RewardVideoAd rewardAd;
    /**
     * Callbacks keyed by scene; a showing whose scene has no entry delivers nothing.
     */
    public HashMap<String, AdResultCallback> callbacks = new HashMap<>();
    public String adScene;
    /**
     * The time the last load finished; show subtracts it to get cacheVideoTime.
     */
    private long loadedAt;

    public RewardAdManager(Activity activity, String adId) {
        super(activity, adId);
    }

    @Override
    public void load() {
        rewardAd = new RewardVideoAd(adId);
        loaded = rewardAd.load();
        loadedAt = System.currentTimeMillis();
        FunGameLog.logErrorWithTag("BeldaFenSDK", "激励视频加载 " + adId + ":" + loaded);
    }

    /** False when nothing can show; otherwise the result follows through the callback. */
    public boolean show() {
        if (!loaded || rewardAd == null || !rewardAd.isReady()) {
            return false;
        }
        // Captured now, so a later change of adScene cannot redirect this showing's result.
        final String scene = adScene;
        final long showAt = System.currentTimeMillis();
        final JSONObject result = new JSONObject();
        result.put("type", scene);
        result.put("adid", adId);
        // dindan is a fresh random UUID for each showing.
        result.put("dindan", UUID.randomUUID().toString());
        // Starts false and only onVideoError sets it true; the keys onRewardVerify and
        // rewardVerify exist only if the network called onRewardVerify.
        result.put("onVideoError", false);
        // Milliseconds the ad sat loaded: loaded at 1000 and shown at 4500 gives 3500.
        result.put("cacheVideoTime", showAt - loadedAt);
        // Returns the network's own answer to show; the listener fills result as events arrive.
        return rewardAd.show(activity, new RewardVideoAd.Listener() {
            @Override
            public void onAdShow(String ecpm) {
                result.put("preEcpm", ecpm);
            }

            @Override
            public void onRewardVerify(boolean verified) {
                // onRewardVerify records that verification took place at all, apart from whether
                // it passed.
                result.put("onRewardVerify", true);
                result.put("rewardVerify", verified);
            }

            @Override
            public void onVideoError() {
                result.put("onVideoError", true);
            }

            @Override
            public void onShowFail(String msg) {
                deliver("onRewardedAdShowFail");
            }

            @Override
            public void onAdClose() {
                deliver("onRewardedAdClosed");
            }

            // Both endings, close and show failure, stamp callMethod and videoTime (milliseconds
            // since show was called) before handing over the same result object.
            private void deliver(String callMethod) {
                result.put("callMethod", callMethod);
                result.put("videoTime", System.currentTimeMillis() - showAt);
                AdResultCallback callback = callbacks.get(scene);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
