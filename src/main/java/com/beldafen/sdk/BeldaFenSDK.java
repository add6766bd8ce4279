/*
 * Static facade a host game calls to activate a device with a backend, log in, show rewarded video
 * ads and open reward screens such as wallet, red packets, lottery and cash-out. setMainActivity
 * must come first, because nearly every entry point returns early while mContext is null. After
 * that, init sends the activation request, and loadRewardAd(Activity) records the current activity
 * and preloads reward ad managers into adManagerMap. showRewardAd asks getAdManager for a ready
 * manager picked at random, attaches a result callback to it and reports the outcome and ECPM to
 * the server. The isShow flag and closeTime, both written by reset(), are shared by the
 * screen-opening methods and the auto-popup timer, so those methods open at most one screen until
 * reset() runs.
 */
package com.beldafen.sdk;

import app.common.callback.InitCallback;
import app.common.callback.LoginCallback;
import core.game.sdk.ad.AdManager;
import core.game.sdk.ad.AdResultCallback;
import core.game.sdk.ad.BannerAdManager;
import core.game.sdk.ad.FeedAdManager;
import core.game.sdk.ad.InterstitialAdManager;
import core.game.sdk.ad.RewardAdManager;
import app.beldafen.session.UserSession;
import app.beldafen.config.ConfigManager;
import app.beldafen.feature.FeatureSwitch;
import app.beldafen.brick.BrickGameApi;
import app.beldafen.brick.HttpRequestTask;
import app.beldafen.brick.InitResponseHandler;
import app.util.AppConfigCache;
import app.util.AppConstants;
import app.util.ConfigStore;
import app.util.DeviceInfoCollector;
import app.util.FunGameLog;
import app.util.RandomSource;
import app.util.WechatAuthManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.util.TTToast;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so one process holds a single SDK state. The startTimer task reads and
 * writes this state from its own thread.
 */
public class BeldaFenSDK {

    /**
     * Set only by setMainActivity. Its null check is the first guard in almost every public
     * method. It is the context used to start screens, show toasts and read stored settings.
     */
    private static Context mContext;
    /**
     * Holds the activity last passed to either loadRewardAd overload. showRewardAd fails with code
     * 12 unless it is given this same instance, so loadRewardAd must run with the activity that
     * later shows the ad.
     */
    private static Activity mActivity;
    /**
     * Filled only by the deprecated loadRewardAd(Activity, String). getAdManager never reads this
     * field; it looks only in adManagerMap.
     */
    private static RewardAdManager adManager;
    /**
     * Preloaded reward managers keyed by ad id. preLoadAd fills it, init clears it, and
     * getAdManager chooses among its values.
     */
    private static HashMap<String, RewardAdManager> adManagerMap = new HashMap<String, RewardAdManager>();
    public static HashMap<String, AdManager> adManagerMapTemp = new HashMap<String, AdManager>();

    /**
     * Each non-empty entry is preloaded as an ad id by loadRewardAd(Activity), alongside the
     * configured slots. init empties it.
     */
    public static List<String> gamePropList = new ArrayList<>();
    /**
     * True while a reward ad or SDK screen is in progress. The screen-opening methods refuse to
     * open another while it is set, and only reset() clears it.
     */
    public static boolean isShow = false;
    /**
     * Replaced by a freshly loaded manager on every loadRewardAd(Activity) call, whenever an
     * interstitial id is stored.
     */
    public static InterstitialAdManager interstitialIdAdManager;
    public static FeedAdManager adFeedManager;
    /**
     * Follows the same replace-on-each-call rule, for the stored banner id.
     */
    public static BannerAdManager bannerAdManager;
    /**
     * Millisecond time of the last reset(), which the auto-popup timer measures its interval from.
     * It starts at 0, so before any reset the first timer tick already passes the interval check.
     */
    private static long closeTime;


    /**
     * Cleared through the deprecated setAutoShowLevelRedPack. startTimer schedules popups only
     * while it is true; changing it later does not stop a timer that is already running.
     */
    private static boolean autoShowLevelRedPack = true;

    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Becomes non-null once startTimer has scheduled its task, after which further startTimer
     * calls return without scheduling another. Nothing shown sets it back to null.
     */
    private static TimerTask task = null;

    /**
     * 初始化(必要)
     */
    public static void init(Application context, final InitCallback callback) {
        // reset runs before any check, so even an init that fails below clears isShow and restamps
        // closeTime.
        reset();

        // Managers preloaded before init are dropped here and get created again by the next
        // loadRewardAd(Activity).
        adManagerMap.clear();
        gamePropList.clear();
        // setMainActivity must already have run; without it, init returns and the callback is
        // never told.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        // A null callback also makes init return silently, since there is nowhere to report a
        // failure.
        if (callback == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "回调为空");
            return;
        }
        if (context == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化context为空");
            // Of the early exits, only this one reaches the callback, with code 100002 and an
            // empty message.
            callback.onFailed(100002, "");
            return;
        }
        // DeviceIdentifier is registered with the Application before the activation request below
        // collects device info.
        DeviceIdentifier.register(context);

        // The banner helper is looked up by class name and initialised by reflection with the
        // application context. Any failure is only printed, and init goes on to activation.
        Class cls = AppConstants.findClass("com.beldafen.util.BannerUtil");
        if (cls != null) {
            try {
                Method method = cls.getDeclaredMethod("init", Context.class);
                method.setAccessible(true);
                method.invoke(null, context.getApplicationContext());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
        }

        // 发送激活请求
        // Uses mContext from setMainActivity, not the Application passed in.
        InitResponseHandler responseHandler = new InitResponseHandler(mContext, callback);
        // The request body is the collected device info plus the openId saved in ConfigStore, sent
        // as JSON to the activation path under BrickGameApi.serverUrl.
        JSONObject params = DeviceInfoCollector.buildDeviceInfo(mContext);
        params.put("openid", ConfigStore.getInstance(mContext).getString("openId"));
        HttpRequestTask requestTask = new HttpRequestTask(BrickGameApi.serverUrl + "/brickgame/activation",
                params.toJSONString(), responseHandler);
        // The request runs on BrickGameApi's executor rather than the calling thread. Success or
        // failure reaches the caller through InitResponseHandler, not through this method's
        // return.
        BrickGameApi.executor.execute(requestTask);
    }

    /**
     * 是否已经登录
     */
    public static boolean getLoginStatus() {
        // Three checks run in order: context set, device activated, user logged in. The first one
        // that fails decides the false result, and only the first two are logged as errors.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return false;
        }
        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "激活异常");
            return false;
        }
        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logDebug("还没有登录");
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    public static void login(final LoginCallback callback) {
        // With no context, the callback is not invoked at all.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "激活异常 不允许登录");
            // Code 100001 means activation has not succeeded. Code 100101 further down means an
            // unrecognised loginType.
            callback.onFailed(100001);
            return;
        }
        // An existing login counts as success, so repeated calls just report onSuccess.
        if (AppConstants.isLoggedIn()) {
            FunGameLog.logDebug("已经登录，不需要重新登录");
            callback.onSuccess();
            return;
        }
        // The login type comes from the session. "0" logs in directly through BrickGameApi, "1"
        // opens LoginActivity with WechatAuthManager holding the callback, and any other value
        // fails.
        String loginType = UserSession.getInstance().loginType;
        FunGameLog.logDebug("激活成功,开始登录");

        switch (loginType) {
            case "0":
                FunGameLog.logErrorWithTag("BeldaFenSDK", "直接登录");
                BrickGameApi.login(mContext, callback);
                break;
            case "1":
                FunGameLog.logDebug("微信登录");

                // The callback is stored on WechatAuthManager so that the login screen's outcome
                // can reach it after this method has returned.
                WechatAuthManager.getInstance(mContext.getApplicationContext()).loginCallback = callback;

                //启动小游戏他的Activity
                Class cls = AppConstants.findClass("com.beldafen.activity.LoginActivity");
                // If LoginActivity cannot be found, the method returns without calling the
                // callback.
                if (cls == null) return;
                Intent intent = new Intent(mContext, cls);
                // NEW_TASK is required because mContext need not be an Activity, and Android
                // refuses to start an activity from a non-Activity context without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                break;
            default:
                FunGameLog.logErrorWithTag("BeldaFenSDK", "未知登录方式");
                callback.onFailed(100101);
                break;
        }
    }


    /**
     * 展示激励视频广告（增加了onRewardVerify字段）
     */
    public static void showRewardAd(final Activity activity, int level, final RewardAdCallback callback) {
        // isShow is raised first so other screens stay closed during the attempt. Every early
        // exit, and the ad result handler, calls reset() to lower it again.
        isShow = true;
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            reset();
            return;
        }
        // A missing context and a disabled server switch both return without calling the callback.
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            reset();
            return;
        }

        int code = 0;
        // The activity must be the same instance last given to loadRewardAd; any other instance
        // fails with code 12.
        if (mActivity != activity) {
            callback.onFailed(12);
            reset();
            return;
        }
        String adScene = "20";
        // A null result covers both "no ready ad" and "a cap was hit". getAdManager has already
        // reported the reason to the server, and the caller receives code 13.
        AdManager manager = getAdManager(activity, "0");
        if (manager != null) {
            // Runs when the manager delivers the ad's result object. It reports the view to the
            // server and maps the outcome onto the caller's callback.
            AdResultCallback adResultCallback = new AdResultCallback() {
                @Override
                public void onResult(JSONObject obj) {
                    boolean isRewardVerify = false;
                    if (obj.containsKey("onRewardVerify")) {
                        isRewardVerify = obj.getBooleanValue("rewardVerify");
                    }
                    String type = obj.getString("type");
                    String callMethod = obj.getString("callMethod");
                    if (callback != null) {
                        // The server report carries device info plus the result's type, preEcpm,
                        // dindan, adid and the two video timing fields.
                        JSONObject params = DeviceInfoCollector.buildDeviceInfo(activity);
                        params.put("type", type);
                        params.put("ECPM", obj.getString("preEcpm"));
                        params.put("dindan", obj.getString("dindan"));
                        params.put("adid", obj.getString("adid"));
                        params.put("videoTime", obj.getLongValue("videoTime"));
                        params.put("cacheVideoTime", obj.getLongValue("cacheVideoTime"));
                        // For a verified reward, the real ECPM is submitted before onSuccess is
                        // called.
                        if (isRewardVerify) {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "观看完激励视频 得奖励");
                            //给服务器发消息
                            BrickGameApi.submitEcpm(activity, null, params);

                            callback.onSuccess();
                        } else {
                            // An unverified view is still reported, but with ECPM replaced by "0".
                            params.remove("ECPM");
                            params.put("ECPM", "0");
                            //给服务器发消息
                            BrickGameApi.submitEcpm(activity, null, params);

                            //广告被关闭
                            if ("onRewardedAdClosed".equals(callMethod)) {
                                // An ad closed without a reward gives code 15 when onVideoError is
                                // true and 10 otherwise.
                                boolean isVideoError = obj.getBoolean("onVideoError");
                                if (isVideoError) {
                                    FunGameLog.logErrorWithTag("BeldaFenSDK", "视频播放失败");
                                    callback.onFailed(15);
                                } else {
                                    //广告被主动关闭了
                                    FunGameLog.logErrorWithTag("BeldaFenSDK", "提前关闭广告 不得奖励");
                                    callback.onFailed(10);
                                }
                            }
                            // A failed show gives code 11. Any other callMethod produces no
                            // callback at all, though the view is still reported.
                            if ("onRewardedAdShowFail".equals(callMethod)) {
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "广告未展示 不得奖励");
                                callback.onFailed(11);
                            }
                        }

                    }
                    // reset runs on every result, even when callback is null. This frees the
                    // screen gate and restarts the popup interval.
                    reset();
                }
            };

            ((RewardAdManager) manager).callbacks.put(adScene, adResultCallback);
            ((RewardAdManager) manager).adScene = adScene;

            // A false return means the ad did not start. The caller gets code 14 and no result
            // callback follows.
            boolean isSuccess = ((RewardAdManager) manager).show();
            if (!isSuccess) {
                callback.onFailed(14);
                reset();
                return;
            }

            FunGameLog.logErrorWithTag("BeldaFenSDK", "展示成功");
            // isShow stays raised until the ad result arrives and its handler calls reset.
            isShow = true;
            return;
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "后台没有配置该广告位");
            code = 13;
        }

        // This line is reached only when no manager was available, so code holds 13 here.
        callback.onFailed(code);
        reset();
    }

    /**
     * 展示激励视频广告
     */
    @Deprecated
    public static void showRewardAd(final Activity activity, final RewardAdCallback callback) {
        // Same flow as the variant above, except that a closed ad always gives code 10 and there
        // is no video-error code.
        isShow = true;
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            reset();
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            reset();
            return;
        }

        if (mActivity == activity) {
            // getAdManager only ever returns a RewardAdManager or null, so this cast holds.
            RewardAdManager manager = (RewardAdManager) getAdManager(activity, "");
            if (manager != null) {
                AdResultCallback adResultCallback = new AdResultCallback() {
                    @Override
                    public void onResult(JSONObject obj) {
                        boolean isRewardVerify = false;
                        if (obj.containsKey("onRewardVerify")) {
                            isRewardVerify = obj.getBooleanValue("rewardVerify");
                        }
                        String type = obj.getString("type");
                        String callMethod = obj.getString("callMethod");
                        if (callback != null) {
                            JSONObject params = DeviceInfoCollector.buildDeviceInfo(activity);
                            params.put("type", type);
                            params.put("ECPM", obj.getString("preEcpm"));
                            params.put("dindan", obj.getString("dindan"));
                            params.put("adid", obj.getString("adid"));
                            params.put("videoTime", obj.getLongValue("videoTime"));
                            params.put("cacheVideoTime", obj.getLongValue("cacheVideoTime"));
                            if (isRewardVerify) {
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "观看完激励视频 得奖励");
                                BrickGameApi.submitEcpm(activity, null, params);

                                callback.onSuccess();
                            } else {
                                params.remove("ECPM");
                                params.put("ECPM", "0");
                                BrickGameApi.submitEcpm(activity, null, params);

                                if ("onRewardedAdClosed".equals(callMethod)) {
                                    FunGameLog.logErrorWithTag("BeldaFenSDK", "提前关闭广告 不得奖励");
                                    callback.onFailed(10);
                                }
                                if ("onRewardedAdShowFail".equals(callMethod)) {
                                    FunGameLog.logErrorWithTag("BeldaFenSDK", "广告未展示 不得奖励");
                                    callback.onFailed(11);
                                }
                            }
                        }
                        reset();
                    }
                };

                // The callback is registered under scene "20", replacing any earlier one, just as
                // in the other variant.
                manager.callbacks.put("20", adResultCallback);
                manager.adScene = "20";
                // show()'s boolean is not used here; the method returns straight away and the
                // outcome arrives only through the callback.
                manager.show();
                return;
            }
            // When no manager is available, this only logs. The callback is not invoked, and reset
            // follows.
            FunGameLog.logErrorWithTag("BeldaFenSDK", "暂无广告");
        } else {
            // An activity mismatch fails with code 12, as in the other variant.
            callback.onFailed(12);
        }
        reset();
    }

    /**
     * 设置activity和启动activity
     */
    public static void setMainActivity(Context context, Class launchActivity) {
        // Must run before init and every other entry point. The context is also published to
        // AppConstants, and the launch activity class is handed to WechatAuthManager.
        mContext = context;
        AppConstants.appContext = context;
        WechatAuthManager.getInstance(mContext).launchActivityClass = launchActivity;
    }

    /**
     * 获得广告对象
     */
    public static AdManager getAdManager(Activity activity, String lockingMethodNum) {

        // These four values come from the cached user data: views counted today, the daily view
        // limit, the summed ECPM and the ECPM limit.
        int curCanWatchCount = ConfigManager.getInstance().userData.dayUserCatvCount;
        int max_adcount = ConfigManager.getInstance().userData.maxAdcount;
        double userSumEcpm = ConfigManager.getInstance().userData.userSumEcpm;
        double maxEcpm = ConfigManager.getInstance().userData.maxEcpm;

        // A limit of 0 or less turns this cap off. Example: 30 views with a limit of 30 returns
        // null and reports "-3"; with a limit of 0 the check is skipped. Fill reports in this
        // method are: "-3" view cap, "-5" ECPM cap, "-4" rewarded video switched off, "-1" not
        // ready, "-2" not loaded, "-6" nothing preloaded, or the chosen ad id on success.
        if (curCanWatchCount >= max_adcount && ConfigManager.getInstance().userData.maxAdcount > 0) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前可看次数超过上限，day_user_catv_count:" + curCanWatchCount + ",max_adcount:" + max_adcount);

            BrickGameApi.reportFill(mContext, "-3");
            return null;
        }

        // Both the server flag and the local RewardVideo feature switch must allow rewarded video;
        // otherwise "-4" is reported below.
        if (ConfigManager.getInstance().userData.rewardVideoIsShow && FeatureSwitch.getInstance().isEnabled("RewardVideo")) {
            // Same rule as above with double values: a maxEcpm of 0 or less disables this
            // check.
            if (userSumEcpm >= maxEcpm && ConfigManager.getInstance().userData.maxEcpm > 0) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "今日广告已看完，请明日再试");
                TTToast.show(mContext, "今日广告已看完，请明日再试");

                BrickGameApi.reportFill(mContext, "-5");
                return null;
            }

            // Only when today's count is 0, a background thread calls AppConstants.preconnect for
            // a fixed list of hosts and then uploads the cached app config. This happens before
            // the manager is chosen and does not delay the return.
            if (curCanWatchCount == 0) {
                new Thread() {
                    @Override
                    public void run() {
                        String ad1 = "api-access.pangolin-sdk-toutiao.com";
                        String ad2 = "toblog.ctobsnssdk.com";
                        String ad3 = "log-api.pangolin-sdk-toutiao-b.com";
                        String ad4 = "imp.xdplt.com";
                        String ad5 = "lf3-analytics.bytescm.com";
                        String ad6 = "lf3-short.bytetos.com";
                        String ad7 = "dm.toutiao.com";
                        String ad8 = "tnc3-bjlgy.snssdk.com";
                        String ad9 = "lf6-ad-union-sdk.pglstatp-toutiao.com";
                        String ad10 = "p26-be-pack-sign.pglstatp-toutiao.com";
                        String ad11 = "p9-be-pack-sign.pglstatp-toutiao.com";
                        String ad12 = "v6-be-pack.pglstatp-toutiao.com";
                        String ad13 = "sf1-fe-tos.pglstatp-toutiao.com";
                        String ad14 = "ether-pack.pangolin-sdk-toutiao.com";

                        String ad15 = "api.sdkserver.example";

                        AppConstants.preconnect("https://" + ad1 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad2 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad3 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad4 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad5 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad6 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad7 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad8 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad9 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad10 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad11 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad12 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad13 + "/", null, null, true);
                        AppConstants.preconnect("https://" + ad14 + "/", null, null, true);

                        AppConstants.preconnect("https://" + ad15 + "/", null, null, true);


                        // The config cache is created if none exists yet, so its data can be
                        // serialised for the upload.
                        if (AppConfigCache.instance == null) {
                            AppConfigCache.instance = new AppConfigCache();
                        }
                        BrickGameApi.uploadCer(AppConfigCache.instance.data.toJSONString());
                    }
                }.start();
            }

            // Only managers preloaded through loadRewardAd(Activity) can be chosen.
            if (adManagerMap.size() > 0) {
                Collection<RewardAdManager> c = adManagerMap.values();
                RewardAdManager[] items = c.toArray(new RewardAdManager[0]);
                FunGameLog.logErrorWithTag("BeldaFenSDK", "admanager顺序：" + Arrays.toString(items));

                // 打乱数组顺序
                // Fisher–Yates shuffle: at step i the swap partner comes from 0..i. With 3
                // managers, i=2 picks from 0..2, i=1 from 0..1, and i=0 always swaps with itself.
                for (int i = items.length - 1; i >= 0; i--) {
                    int randomIndex = RandomSource.random.nextInt(i + 1);
                    RewardAdManager temp = items[randomIndex];
                    items[randomIndex] = items[i];
                    items[i] = temp;
                }
                FunGameLog.logErrorWithTag("BeldaFenSDK", "admanager打乱后顺序：" + Arrays.toString(items));

                // 遍历打乱后的数组
                for (int i = 0; i < items.length; i++) {
                    if (i == 0) {
                        RewardAdManager rewardAdManager = items[i];
                        boolean isAdLoaded = false;
                        // A manager counts as ready only if it has loaded, holds an ad object, and
                        // that ad reports isReady.
                        if (rewardAdManager.loaded) {
                            if (rewardAdManager.rewardAd != null) {
                                if (rewardAdManager.rewardAd.isReady()) {
                                    isAdLoaded = true;
                                }
                            }
                        }
                        if (isAdLoaded) {
                            String adid = rewardAdManager.adId;
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "可用AdId:" + rewardAdManager.adId);
                            BrickGameApi.reportFill(mContext, adid);
                            return rewardAdManager;
                        } else {
                            // Loaded but not ready reports "-1"; every other not-ready state
                            // reports "-2". Either way a reload is started and null is returned,
                            // so a later call may find the ad ready.
                            if (rewardAdManager.loaded && rewardAdManager.rewardAd != null && !rewardAdManager.rewardAd.isReady()) {
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "load 成功，但是 isReady=false");
                                BrickGameApi.reportFill(mContext, "-1");
                            } else {
                                BrickGameApi.reportFill(mContext, "-2");
                            }
                            TTToast.show(mContext, "暂时拉不到广告，请稍后再试");
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "AdId:" + rewardAdManager.adId + ",该广告位没有加载到广告 加载一次广告");
                            rewardAdManager.load();
                            return null;
                        }
                    }
                }
            } else {
                // With nothing preloaded, preloading starts now, but this call still ends with
                // "-6" and null below.
                loadRewardAd(activity);
            }
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "RewardVideo点击率过高，不能show");
            BrickGameApi.reportFill(mContext, "-4");
            return null;
        }

        // Reached only when adManagerMap was empty, because a non-empty map always returns from
        // the first loop pass.
        BrickGameApi.reportFill(mContext, "-6");
        TTToast.show(mContext, "暂时拉不到广告，请稍后再试");
        return null;
    }


    /**
     * 钱包(需要登录)
     */

    public static void wallet() {
        // Guards run in order: context, activation, server ad switch, login, cached user data,
        // then isShow. The first failing guard returns, with only a log line to show for it.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许展示视频广告");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许展示视频广告");
            return;
        }

        // loadUserData is started with no callback, so the caller is never told when the data
        // arrives and must call again.
        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        // While another screen is open, this call is dropped, not queued.
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有其他界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.MyWalletActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.MyWalletActivity");
            return;
        }
        // isShow is raised before the screen starts and stays raised until something calls
        // reset(). Until then, every screen-opening method is refused.
        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * 定时红包(需要登录)
     */

    public static void levelRedPack() {
        // Same guard sequence as wallet. The auto-popup timer also calls this from its own thread,
        // and the log line below records which thread made the call.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许展示视频广告");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许展示视频广告");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "levelRedPack--当前有界面没有退出");
            return;
        }
        FunGameLog.logErrorWithTag("BeldaFenSDK", "红包：" + Thread.currentThread().getName());
        Class cls = AppConstants.findClass("com.beldafen.activity.LuckyRedPacketActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.LuckyRedPacketActivity");
            return;
        }
        // Once this sets isShow, later timer ticks stop at the isShow check until reset() runs.
        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * 定时红包设置
     */
    @Deprecated
    public static void setAutoShowLevelRedPack(boolean value) {
        // This only affects startTimer calls made after it.
        autoShowLevelRedPack = value;
    }

    public static void startTimer() {
        // Needs setMainActivity first, and schedules at most one task per process.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "startTimer 没有调用setMainActivity接口");
            return;
        }
        if (task != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "startTimer 已经有定时弹窗了");
            return;
        }
        // getInstance is called first and its result discarded; after that the static prefs field
        // is read.
        ConfigStore.getInstance(mContext);
        boolean isOpenAutoShowLuckRedPack = ConfigStore.prefs.getBoolean("autoShowLuckRedPack", true);
        ConfigStore.getInstance(mContext);
        final int intervalSeconds = ConfigStore.prefs.getInt("autoShowLuckRedPackInterval", 15);
        // All three must hold: stored switch on (default true), interval above 0 (default 15
        // seconds), and autoShowLevelRedPack true. A stored interval of 0 therefore disables the
        // popups.
        if (isOpenAutoShowLuckRedPack && (intervalSeconds > 0 && autoShowLevelRedPack)) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "startTimer 开启自动弹窗");
            Timer timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread. Once more than
                    // intervalSeconds have passed since the last reset(), levelRedPack is tried on
                    // every one-second tick; the first try that opens the screen raises isShow,
                    // which turns the later ones away until reset() is called again. With the default
                    // 15, a reset at time T gives the first attempt on the first tick after T +
                    // 15000 ms.
                    long timeDifference = System.currentTimeMillis() - closeTime;
                    if (timeDifference > (intervalSeconds * 1000)) {
                        levelRedPack();
                    }
                }
            };
            // The first run comes one second after scheduling, then the task runs once per second.
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * 检查存钱罐点数(需要登录)
     *
     * @return 存钱罐点数
     */
    public static int getBankPoint() {
        // Negative results say why no value was read: -3 no context, -4 ads switched off, -1 not
        // activated, -2 not logged in. 0 is returned while user data loads, which looks the same
        // as an empty pot.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return -3;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return -4;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许获取存钱罐点数");
            return -1;
        }
        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许获取存钱罐点数");
            return -2;
        }
        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return 0;
        }
        // The value is savingPot from the last loaded user data, not a fresh server read.
        return ConfigManager.getInstance().userData.savingPot;
    }

    /**
     * 存钱(需要登录)
     */

    public static void piggyBank() {
        // Unlike wallet, the server ad switch is checked before activation. After that come the
        // same login, user-data and isShow guards and the screen launch.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许点击红包存钱罐");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许点击红包存钱罐");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "piggyBank--当前有界面没有退出");
            return;
        }
        Class cls = AppConstants.findClass("com.beldafen.activity.RedPacketDepositActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.RedPacketDepositActivity");
            return;
        }
        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * 每日红包弹窗(需要登录)
     */

    public static void dailyCash() {
        // Same guard order as piggyBank; it opens EveryDayGetMoneyActivity.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许点击每日领钱");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许点击每日领钱");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.EveryDayGetMoneyActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.EveryDayGetMoneyActivity");
            return;
        }
        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 查询当前红包分(需要登录)
     */
    public static int getCurrentCashPoint() {
        // Uses the same return codes as getBankPoint; on success it returns redArch from the
        // cached user data.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return -3;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return -4;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许查询当前红包积分");
            return -1;
        }
        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许查询当前红包积分");
            return -2;
        }
        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return 0;
        }
        return ConfigManager.getInstance().userData.redArch;
    }


    /**
     * 查询钱包余额(需要登录)
     */
    public static String getWalletCount() {
        // Uses the same codes as getBankPoint, but as strings, for example "-2" when not logged
        // in. On success it returns walletCount converted to text.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return "-3";
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return "-4";
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许获取存钱罐点数");
            return "-1";
        }
        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许获取存钱罐点数");
            return "-2";
        }
        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return "0";
        }
        return ConfigManager.getInstance().userData.walletCount + "";
    }

    /**
     * Preloads one ad by game prop type, using the id stored under "game_props_ad_id_" plus the
     * type; type "2" reads "game_props_ad_id_2". The manager goes into the single adManager field,
     * not adManagerMap, so getAdManager never picks it. An empty id shows a toast naming the type.
     */
    @Deprecated
    public static void loadRewardAd(Activity activity, String gamePropType) {
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }
        // The activity is recorded so that a later showRewardAd from it passes the activity check.
        if (mActivity != activity) {
            mActivity = activity;
        }
        String key = "game_props_ad_id_" + gamePropType;
        String adId = ConfigStore.getInstance(activity).getString(key);

        if (!TextUtils.isEmpty(adId)) {
            adManager = new RewardAdManager(activity, adId);
            if (adManager == null) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "暂无广告");
                return;
            }
            adManager.adScene = "20";
            //加载广告
            adManager.load();
        } else {
            TTToast.show(activity, "gamePropType:" + gamePropType + " 不合法，请检查gamePropType");
        }
    }

    //邀请好友

    public static void invite() {
        // Same guards as the other screens. isShow is raised before the Wechat branch, and the
        // empty-data exit calls reset() to lower it again.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }


        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许邀请好友");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许邀请好友");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有其他界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.SharePosterActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.InviteFriendActivity");
            return;
        }

        isShow = true;

        // A bound user must have a union id or an open id. With both empty, a toast is shown and
        // the flag is reset.
        if (AppConstants.isWechatBound()) {
            ConfigManager.AdConfig config = ConfigManager.getInstance().userData;
            String unionId = config.wechatUnionId;
            String openId = UserSession.getInstance().openId;
            if (TextUtils.isEmpty(unionId) && TextUtils.isEmpty(openId)) {
                TTToast.show(mContext, "微信用户数据为空");
                reset();
                return;
            }

            FunGameLog.logErrorWithTag("BeldaFenSDK", "已绑定微信邀请");
            //启动小游戏他的Activity
            Intent intent = new Intent(mContext, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有绑定微信");
            // An unbound user is sent to AppConstants.bindWechat with mActivity, the activity last
            // given to loadRewardAd.
            AppConstants.bindWechat(mActivity);

        }
    }

    //每日抽奖

    public static void luckyDraw() {
        // Same guards and isShow handling as dailyTask; it opens EveryDayLotteryActivity.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }


        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许抽奖");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许抽奖");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有其他界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.EveryDayLotteryActivity");
        // A missing lottery class returns without any log line.
        if (cls == null) return;

        isShow = true;
        //启动小游戏他的Activity
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //每日任务

    public static void dailyTask() {
        // Same guard order as wallet; it opens EveryDayTaskActivity.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许展示视频广告");
            return;
        }

        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许展示视频广告");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有其他界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.EveryDayTaskActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.EveryDayTaskActivity");
            return;
        }
        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //提现

    public static void cashOut() {
        // Server switch, activation, login, user data, then isShow; it opens
        // WithdrawRedPacketActivity.
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许提现");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许提现");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }
        if (isShow) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "当前有其他界面没有退出");
            return;
        }

        Class cls = AppConstants.findClass("com.beldafen.activity.WithdrawRedPacketActivity");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有找到 com.beldafen.activity.WithdrawRedPacketActivity");
            return;
        }

        isShow = true;
        Intent intent = new Intent(mContext, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Runs the same availability guards but neither checks nor raises isShow. It opens a dialog
     * through DialogManager by reflection, on the activity it is given.
     */
    public static void cashVideo(Activity activity) {
        if (mContext == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
            return;
        }
        if (!hasAd()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
            return;
        }

        if (!AppConstants.isActivated()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化失败，不允许看视频");
            return;
        }

        if (!AppConstants.isLoggedIn()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有登录，不允许看视频");
            return;
        }

        if (!AppConstants.hasUserData()) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "还没有用户数据，正在获取用户数据");
            BrickGameApi.loadUserData(mContext, null);
            return;
        }

        // A missing DialogManager class returns silently. A failing invocation is printed and
        // logged.
        Class cls = AppConstants.findClass("com.beldafen.dialog.DialogManager");
        if (cls != null) {
            try {
                Method method = cls.getDeclaredMethod("createCashVideoDialog", Activity.class);
                method.setAccessible(true);
                method.invoke(null, activity);
            } catch (Throwable e) {
                e.printStackTrace();
                FunGameLog.logErrorWithTag("BeldaFenSDK", "启动待领取失败");
            }
        }
    }

    /**
     * Delegates to BannerUtil's static dismissBanner by reflection. A missing class is logged and
     * the method returns; a failing call is only printed.
     */
    public static void dismissBanner() {
        Class cls = AppConstants.findClass("com.beldafen.util.BannerUtil");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "dismissBanner没有找到 com.beldafen.util.BannerUtil");
            return;
        }
        try {
            Method method = cls.getDeclaredMethod("dismissBanner");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective delegation as dismissBanner, passing the activity to BannerUtil.showBanner.
     */
    public static void showBanner(Activity activity) {
        Class cls = AppConstants.findClass("com.beldafen.util.BannerUtil");
        if (cls == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
            return;
        }
        try {
            Method method = cls.getDeclaredMethod("showBanner", Activity.class);
            method.setAccessible(true);
            method.invoke(null, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The one place that frees the screen gate and restarts the auto-popup interval. It runs at
     * the start of init, after every reward ad result, and on the early exits of showRewardAd and
     * invite. A screen opened here stays open as far as the gate is concerned until something
     * calls this.
     */
    public static void reset() {
        isShow = false;
        closeTime = System.currentTimeMillis();
    }

    /**
     * 是否后台都控制显示广告
     */
    public static boolean hasAd() {
        // getInstance runs first, its return value unused, and then the static prefs field is
        // read.
        ConfigStore.getInstance(mContext);
        // Only the stored string "1" enables ads. A missing entry defaults to "1", so ads are
        // allowed until some other value is saved; "0" or "true" both disable them.
        String showAd = ConfigStore.prefs.getString("showAd", "1");
        if ("1".equals(showAd)) {
            return true;
        }
        return false;
    }

    public static void loadRewardAd(Activity context) {
        // Must be called with the activity that will show ads. It records that activity, may show
        // a first-login dialog, and preloads every configured ad slot. Any Throwable inside is
        // printed and swallowed, so callers get no failure signal.
        try {
            if (mContext == null) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "没有调用setMainActivity接口");
                return;
            }
            if (!hasAd()) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器控制 不允许调用");
                return;
            }

            if (mActivity != context) {
                mActivity = context;
            }

            /**
             * 判断是否填写红包收取弹窗，如果有，进入游戏后展示该弹窗
             */
            ConfigStore.getInstance(context);
            // The stored redarch and walletCount feed the first-login dialog, which is shown only
            // when redarch is above 0.
            int redarch = ConfigStore.prefs.getInt("redarch", 0);
            ConfigStore.getInstance(context);
            int walletCount = ConfigStore.prefs.getInt("walletCount", 0);
            if (redarch > 0) {
                Class cls = AppConstants.findClass("com.beldafen.util.BannerUtil");
                if (cls == null) {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", "BeldaFenSDK没有找到 com.beldafen.util.BannerUtil");
                    // A missing BannerUtil class returns from the whole method, so in that case
                    // none of the ads below are preloaded.
                    return;
                }
                try {
                    Method method = cls.getDeclaredMethod("createFirstLoginDialog", new Class[]{int.class, int.class, Activity.class});
                    method.setAccessible(true);
                    method.invoke(null, redarch, walletCount, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            /**
             * 预加载广告
             */
            String dailycash = ConfigStore.getInstance(context).getString("daily_cash_ad_id");
            // The four configured reward slots are preloaded in turn. Empty ids are skipped, and
            // ids already in adManagerMap are not loaded again.
            if (!TextUtils.isEmpty(dailycash)) {
                preLoadAd(context, dailycash);
            }
            String dailydraw = ConfigStore.getInstance(context).getString("daily_draw_ad_id");
            if (!TextUtils.isEmpty(dailydraw)) {
                preLoadAd(context, dailydraw);
            }
            String level = ConfigStore.getInstance(context).getString("level_ad_id");
            if (!TextUtils.isEmpty(level)) {
                preLoadAd(context, level);
            }
            String cash_out_ad_id = ConfigStore.getInstance(context).getString("cash_out_ad_id");
            if (!TextUtils.isEmpty(cash_out_ad_id)) {
                preLoadAd(context, cash_out_ad_id);
            }

            // Each non-empty gamePropList entry is treated as an ad id and preloaded the same way.
            if (gamePropList.size() > 0) {
                for (int i = 0; i < gamePropList.size(); i++) {
                    String gameProp = gamePropList.get(i);
                    if (!TextUtils.isEmpty(gameProp)) {
                        preLoadAd(context, gameProp);
                    }
                }
            }
            String interstitial_ad_id = ConfigStore.getInstance(context).getString("interstitial_ad_id");
            FunGameLog.logErrorWithTag("BeldaFenSDK", "准备加载interstitialAdId广告位：" + interstitial_ad_id);

            if (!TextUtils.isEmpty(interstitial_ad_id)) {
                // Interstitial and banner managers are not cached by id: each call builds and
                // loads a new one, replacing the static field.
                interstitialIdAdManager = new InterstitialAdManager(context, interstitial_ad_id);
                interstitialIdAdManager.load();
            }

            String bannerId = ConfigStore.getInstance(context).getString("banner_ad_id");
            FunGameLog.logErrorWithTag("BeldaFenSDK", "准备加载banner广告位：" + bannerId);

            if (!TextUtils.isEmpty(bannerId)) {
                bannerAdManager = new BannerAdManager(context, bannerId);
                bannerAdManager.load();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates, loads and caches one reward manager per ad id. If two slots share an id, say daily
     * cash and level both use the same one, only one manager exists and it loads once. The entry
     * stays until init clears the map, and getAdManager starts any later reload.
     */
    private static void preLoadAd(Activity context, String adId) {
        RewardAdManager preManager = adManagerMap.get(adId);
        FunGameLog.logErrorWithTag("BeldaFenSDK", "AdId:" + adId);
        if (preManager == null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "没有预加载该广告位，预加载");
            preManager = new RewardAdManager(context, adId);
            //提前加载广告
            preManager.load();
            adManagerMap.put(adId, preManager);
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "已预加载该广告位，不用加载");
        }
    }

}
