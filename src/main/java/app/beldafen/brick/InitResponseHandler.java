/*
 * Handles the server's init reply and drives the rest of start-up. On status 1 it copies the
 * token, login type and user id into the UserSession singleton. It persists ad ids, rates and
 * flags through ConfigStore, records game-prop ad ids, and starts Umeng statistics, the WeChat API
 * and the aggregate ad SDK. It then branches on against_type: "1" starts the security-device SDK
 * with RiskInitListener, which continues into the risk check, and any other value logs in
 * directly. Results reach the InitCallback as onInitFinished after a login attempt, or as
 * onInitError with a numeric code.
 */
package app.beldafen.brick;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.sdk.BeldaFenSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import net.security.device.api.SecurityDevice;

import app.util.AppConstants;
import app.util.ConfigStore;
import app.util.FunGameLog;
import app.util.WechatAuthManager;
import app.beldafen.session.UserSession;

import app.common.callback.InitCallback;
import app.common.callback.LoginCallback;

public class InitResponseHandler implements JsonResponseCallback {
    public final Context context;
    public final InitCallback listener;

    public InitResponseHandler(Context context, InitCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject object) {
        if (object != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化接口请求成功");
            // getIntValue reads a missing status as 0, so only a status equal to 1 counts as
            // success.
            boolean isSuccess = object.getIntValue("status") == 1;
            if (isSuccess) {
                //初始化配置
                String token = object.getString("token");
                String againstType = object.getString("against_type");
                String loginType = object.getString("login_type");
                String user_id = object.getString("user_id");
                String wx_appid = object.getString("wx_appid");
                String wx_scope = object.getString("wx_scope");
                String a_li_app_key = object.getString("a_li_app_key");
                String ad_appid = object.getString("ad_appid");
                String dailyDrawAdId = object.getString("daily_draw_ad_id");
                String cashOutAdId = object.getString("cash_out_ad_id");
                String dailyCashAdId = object.getString("daily_cash_ad_id");
                String levelAdId = object.getString("level_ad_id");
                String gamePropsAdId = object.getString("game_props_ad_id");
                String certificationType = object.getString("certificationType");
                String bannerAdId = object.getString("banner_ad_id");
                String openAdId = object.getString("open_ad_id");
                String interstitialAdId = object.getString("interstitial_ad_id");
                String feedAdId = object.getString("feed_ad_id");
                String showAd = object.getString("showAd");
                // These use getIntValue and getBooleanValue, so a missing key stores 0 or false,
                // unlike the three rates below, which get non-zero defaults.
                int feedAdRate = object.getIntValue("feedAdRate");
                int statistics = object.getIntValue("statistics");
                boolean autoShowLuckRedPack = object.getBooleanValue("autoShowLuckRedPack");
                int autoShowLuckRedPackInterval = object.getIntValue("autoShowLuckRedPackInterval");
                // getInteger returns a boxed value. When the key is absent, unboxing null throws,
                // the catch prints it and falls back to 100, so a reply without bannerRate stores
                // 100.
                int bannerRate;
                try {
                    bannerRate = object.getInteger("bannerRate");
                } catch (Throwable e) {
                    e.printStackTrace();
                    bannerRate = 100;
                }
                int interstitialRate;
                try {
                    interstitialRate = object.getInteger("interstitialRate");
                } catch (Throwable e) {
                    e.printStackTrace();
                    interstitialRate = 100;
                }
                // Same fallback pattern as the rates, but the default here is 10 when
                // adLoadInterval is missing.
                int adLoadInterval;
                try {
                    adLoadInterval = object.getInteger("adLoadInterval");
                } catch (Throwable e) {
                    e.printStackTrace();
                    adLoadInterval = 10;
                }
                // The token is kept only in the in-memory session, while user_id goes both to the
                // session and to ConfigStore.
                UserSession.getInstance().token = token;
                ConfigStore.getInstance(context).putString("against_type", againstType);
                UserSession.getInstance().loginType = loginType;
                UserSession.getInstance().userId = user_id;
                ConfigStore.getInstance(context).putString("user_id", user_id);
                ConfigStore.getInstance(context).putString("wx_appid", wx_appid);
                ConfigStore.getInstance(context).putString("wx_scope", wx_scope);
                ConfigStore.getInstance(context).putString("a_li_app_key", a_li_app_key);
                ConfigStore.getInstance(context).putString("ad_appid", ad_appid);
                ConfigStore.getInstance(context).putString("daily_draw_ad_id", dailyDrawAdId);
                ConfigStore.getInstance(context).putString("cash_out_ad_id", cashOutAdId);
                ConfigStore.getInstance(context).putString("daily_cash_ad_id", dailyCashAdId);
                ConfigStore.getInstance(context).putString("level_ad_id", levelAdId);
                ConfigStore.getInstance(context).putString("game_props_ad_id", gamePropsAdId);
                ConfigStore.getInstance(context).putString("certificationType", certificationType);
                ConfigStore.getInstance(context).putString("banner_ad_id", bannerAdId);
                ConfigStore.getInstance(context).putString("open_ad_id", openAdId);
                ConfigStore.getInstance(context).putString("interstitial_ad_id", interstitialAdId);
                ConfigStore.getInstance(context).putString("feed_ad_id", feedAdId);
                ConfigStore.getInstance(context).putInt("bannerRate", bannerRate);
                ConfigStore.getInstance(context).putInt("interstitialRate", interstitialRate);
                ConfigStore.getInstance(context).putInt("feedAdRate", feedAdRate);
                ConfigStore.getInstance(context).putInt("statistics", statistics);
                ConfigStore.getInstance(context).putInt("adLoadInterval", adLoadInterval);
                ConfigStore.getInstance(context).putBoolean("autoShowLuckRedPack", autoShowLuckRedPack);
                ConfigStore.getInstance(context).putInt("autoShowLuckRedPackInterval", autoShowLuckRedPackInterval);
                // showAd is written only when non-empty, so a previously stored value survives a
                // reply that omits it. The other keys above are written unconditionally.
                if (!TextUtils.isEmpty(showAd)) {
                    ConfigStore.getInstance(context).putString("showAd", showAd);
                }
                //道具位
                JSONArray gameProps = object.getJSONArray("game_props_ad_ids");
                // Ids are appended to BeldaFenSDK.gamePropList in array order, and each is also
                // stored under an index suffix. For ["a","b"] the keys are game_props_ad_id_0 and
                // game_props_ad_id_1. The list is not cleared here, so a second successful reply
                // appends again.
                if (gameProps != null && gameProps.size() > 0) {
                    for (int i = 0; i < gameProps.size(); i++) {
                        BeldaFenSDK.gamePropList.add(gameProps.getString(i));
                        ConfigStore.getInstance(context).putString("game_props_ad_id_" + i, gameProps.getString(i));
                    }
                }
                //友盟统计
                String umengAppkey = object.getString("umengAppkey");
                // Umeng starts only when the reply carries a key, using the CHANNEL_ID meta value
                // from AppConstants.getMetaValue as the channel.
                if (!TextUtils.isEmpty(umengAppkey)) {
                    //初始化友盟统计
                    UMConfigure.init(context, umengAppkey, AppConstants.getMetaValue(context, "CHANNEL_ID"), UMConfigure.DEVICE_TYPE_PHONE, "");
                }
                //创建微信接口
                WechatAuthManager.getInstance(context.getApplicationContext()).api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wx_appid, false);
                //初始化聚合
                String appId = ConfigStore.getInstance(context).getString("ad_appid");
                FunGameLog.logErrorWithTag("BeldaFenSDK", "初始化聚合appId：" + appId);
                if (!TextUtils.isEmpty(appId)) {
                    AppConstants.initAggregateAd(context);
                }
                // Activation is marked successful here, before the anti-cheat check or login has
                // run.
                UserSession.getInstance().activeState = AppConstants.ACTIVE_SUCCESS;
                //2.反作弊处理
                boolean needCheck = "1".equals(againstType);
                if (needCheck) {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", "需要进行反作弊处理");
                    //2.1初始化SDK
                    SecurityDevice.getInstance().init(context, ConfigStore.getInstance(context).getString("a_li_app_key"), new RiskInitListener(context, listener));
                } else {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", "不需要进行反作弊");
                    //3.登录
                    BrickGameApi.login(context, new LoginCallback() {
                        @Override
                        public void onFailed(int errMsgId) {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "init login failed");
                            listener.onInitFinished();
                        }

                        @Override
                        public void onSuccess() {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "init login success");
                            listener.onInitFinished();
                        }
                    });
                }
            } else {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "服务器判定初始化失败");
                // A null server message, or one containing "error", becomes an empty string before
                // being sent with code 100004. For example, "internal error" is reported as "".
                String msg = object.getString("msg");
                if (msg == null || msg.contains("error")) {
                    msg = "";
                }
                AppConstants.handleInitFailure(context);
                listener.onInitError(100004, msg);
            }
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "激活请求失败");
            // A null object means the network request, decryption or JSON parse failed in
            // HttpRequestTask, and it is reported as 100005.
            AppConstants.handleInitFailure(context);
            listener.onInitError(100005, "active net failed,请重试");
        }
    }
}
