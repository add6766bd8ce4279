/*
 * Sends the game's requests to the server at serverUrl. Each public method builds a JSON body from
 * DeviceInfoCollector.buildDeviceInfo plus session fields from UserSession, wraps it in an
 * HttpRequestTask, and queues that on the shared executor, so every method returns before the
 * server answers. Replies arrive in a JsonResponseCallback, where null means the request got no
 * usable reply. loadUserData copies a large user-data reply into the ConfigManager singleton.
 * login, submitEcpm and withdraw each call loadUserData again before telling their own caller the
 * result. The report methods (step, fill, cer, game log) only log whatever comes back.
 */
package app.beldafen.brick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldafen.util.TTToast;
import com.sec.lmg.Env;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.common.callback.LoginCallback;
import app.beldafen.config.ConfigManager;
import app.beldafen.feature.FeatureSwitch;
import app.beldafen.session.UserSession;
import app.util.AppConstants;
import app.util.ConfigStore;
import app.util.DeviceInfoCollector;
import app.util.FunGameLog;

/**
 * Every member is static, so serverUrl, invitationCode, the executor and the progress dialog are
 * process-wide and shared by all callers and threads.
 */
public class BrickGameApi {

    /** The game server's base address; a run points it at the server it talks to. */
    public static String serverUrl = "https://api.game-service.example";

    /**
     * Starts empty and is overwritten by every non-null login reply, even a failed one, because
     * the read happens before the status check.
     */
    public static String invitationCode = "";

    /**
     * The five values mean different things per caller. loadUserData always passes zeros.
     * submitEcpm passes reply values, or -1 as redArch on failure. submitRedPacketSource uses -1
     * for unused fields, with -1 or -2 as redArch for failure.
     */
    public interface ResultCallback {
        void onResult(float nowWalletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll);
    }

    /**
     * Core and maximum size are both 10, so at most ten requests run at once. The keep-alive does
     * not apply to core threads here. Because the LinkedBlockingQueue is unbounded, extra tasks
     * wait in the queue rather than being rejected, so AbortPolicy is reached only after the
     * executor is shut down.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 5000L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());

    /**
     * Holds the single dialog that submitEcpm shows. Showing a new one first dismisses the one
     * stored here, and every read and write of it is posted through mainHandler.
     */
    public static ProgressDialog progressDialog = null;

    /**
     * Bound to the main looper, so dialog work posted here runs on the UI thread, whatever thread
     * the reply arrived on.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    //获取服务器用户数据
    public static void loadUserData(Context context, final ResultCallback callback) {
        // The body carries device info plus openid, token and the FeatureSwitch log. Results land
        // in ConfigManager, not in the callback.
        FunGameLog.logErrorWithTag("BeldaFenSDK", "获取用户数据");
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("openid", UserSession.getInstance().openId);
        baseJson.put("token", UserSession.getInstance().token);
        baseJson.put("log", FeatureSwitch.getInstance().buildLog());
        //线程
        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/userdata", baseJson.toJSONString(),
                new JsonResponseCallback() {
                    // Every path ends with callback.onResult(0, 0, 0, 0, 0), so the callback only
                    // signals that the call finished. Success, server failure and no reply look
                    // the same to it, and callers must read ConfigManager for the data.
                    @Override
                    public void onResponse(JSONObject acceptDataText) {
                        FunGameLog.logErrorWithTag("BeldaFenSDK", "获取userDataJson成功" + acceptDataText);
                        if (acceptDataText != null) {
                            String str = acceptDataText.getString("status");
                            // The status field is compared as the string "1". Any other value, or
                            // a missing status, takes the failure branch and leaves ConfigManager
                            // untouched.
                            if ("1".equals(str)) {
                                FunGameLog.logDebug("获取userData成功");

                                // Each section below has its own try/catch. A missing or malformed
                                // field aborts only that section; assignments already made in it
                                // stay, and later sections still run.
                                ConfigManager cm = ConfigManager.getInstance();
                                try {
                                    // fastjson's getIntValue yields 0 for a missing key, so a
                                    // reply without day_pot sets dayPot to 0 rather than keeping
                                    // the old value.
                                    cm.dayPot = acceptDataText.getIntValue("day_pot");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Each entry updates the ad slot named by its adv_type. Slots
                                    // not mentioned in the array keep their earlier values.
                                    if (acceptDataText.containsKey("config")) {
                                        JSONArray arr = acceptDataText.getJSONArray("config");
                                        for (int i = 0; i < arr.size(); i++) {
                                            JSONObject o = arr.getJSONObject(i);
                                            String loadType = o.getString("adv_type");
                                            String adv_name = o.getString("adv_name");
                                            int click_max = o.getIntValue("click_max");
                                            int click_count = o.getIntValue("click_count");

                                            ConfigManager.AdSlot slot = null;
                                            // Switching on a null String throws a
                                            // NullPointerException. An entry without adv_type
                                            // therefore ends the whole loop through the catch
                                            // below, and later entries are not applied.
                                            switch (loadType) {
                                                case "Banner":
                                                    slot = cm.bannerSlot;
                                                    slot.clickCount = click_count;
                                                    break;
                                                case "Feed":
                                                    slot = cm.feedSlot;
                                                    slot.clickCount = click_count;
                                                    break;
                                                case "Interstitial":
                                                    slot = cm.interstitialSlot;
                                                    slot.clickCount = click_count;
                                                    break;
                                                case "RewardVideo":
                                                    slot = cm.rewardVideoSlot;
                                                    slot.clickCount = click_count;
                                                    break;
                                                case "Splash":
                                                    slot = cm.splashSlot;
                                                    slot.clickCount = click_count;
                                                    break;
                                            }
                                            // An unknown adv_type leaves slot null and the entry
                                            // is skipped. For the five known types clickCount was
                                            // already set inside the case. For example,
                                            // {"adv_type":"Feed","click_max":5} sets
                                            // feedSlot.clickMax to 5, clickCount to 0, and adType
                                            // to "Feed".
                                            if (slot == null) {
                                                continue;
                                            }
                                            slot.clickMax = click_max;
                                            slot.adName = adv_name;
                                            slot.adType = loadType;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // If choujiang_cishu is absent, getJSONObject returns null and
                                    // the next line throws into the catch, so lottery.drawCount
                                    // keeps its previous value.
                                    JSONObject choujiang_cishu = acceptDataText.getJSONObject("choujiang_cishu");
                                    cm.lottery.drawCount = choujiang_cishu.getIntValue("cishu");
                                    // 读取但不保存
                                    choujiang_cishu.getIntValue("rand");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The values of catvd_cishu_day, catv_amount and schedule are
                                    // read and discarded. Only the assigned fields below change
                                    // ConfigManager.
                                    acceptDataText.getIntValue("catvd_cishu_day");
                                    cm.claimablePotDay = acceptDataText.getIntValue("kelingqu_pot_day");
                                    acceptDataText.getDoubleValue("catv_amount");
                                    cm.windowInterfaceGoldCount = acceptDataText.getIntValue("window_interface_gold_count");//窗口金币数量
                                    cm.cashCoupon = acceptDataText.getIntValue("cash_coupon");//红包券数量
                                    cm.allWithdrawCount = acceptDataText.getIntValue("all_withdraw_count_text");//提现笔数显示
                                    cm.allWithdrawMoney = acceptDataText.getString("all_withdraw_money_text");//提现金额显示
                                    // Integer.parseInt throws if "class" is missing or not
                                    // numeric. The fields assigned before this line keep their new
                                    // values, and the schedule read is skipped.
                                    cm.classLevel = Integer.parseInt(acceptDataText.getString("class"));//用户玩法阶段
                                    Integer.parseInt(acceptDataText.getString("schedule"));//用户新手引导阶段
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The list is replaced only when the array is present.
                                    // Clearing first stops entries from piling up across repeated
                                    // loads. An absent array leaves the old list as it was.
                                    JSONArray day_get_amount = acceptDataText.getJSONArray("day_get_amount");
                                    if (day_get_amount != null) {
                                        cm.dayAmounts.clear();
                                        for (int i = 0; i < day_get_amount.size(); i++) {
                                            JSONObject item = day_get_amount.getJSONObject(i);
                                            // DayAmount is an inner class, so each instance is
                                            // created through cm and belongs to that
                                            // ConfigManager. The id value is read and dropped.
                                            ConfigManager.DayAmount da = cm.new DayAmount();
                                            da.amount = item.getString("amount");
                                            da.ratio = item.getString("bili");
                                            item.getString("id");
                                            cm.dayAmounts.add(da);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // dayTask is updated only when day_task_data is present.
                                    // Within it, missing keys become 0 or false through
                                    // getIntValue and getBooleanValue. draw_download_app is read
                                    // but not stored.
                                    JSONObject dayTaskData = acceptDataText.getJSONObject("day_task_data");
                                    if (dayTaskData != null) {
                                        cm.dayTask.watchVideoAlready = dayTaskData.getIntValue("watch_video_already");
                                        cm.dayTask.watchVideoTotal = dayTaskData.getIntValue("watch_video_total");
                                        cm.dayTask.dayLogin = dayTaskData.getBooleanValue("day_login");
                                        dayTaskData.getBooleanValue("draw_download_app");
                                        cm.dayTask.drawPlaygameCustomspass = dayTaskData.getBooleanValue("draw_playgame_customspass");
                                        cm.dayTask.drawWatchVideo = dayTaskData.getBooleanValue("draw_watch_video");
                                        cm.dayTask.downloadAppAlready = dayTaskData.getIntValue("download_app_already");
                                        cm.dayTask.downloadAppTotal = dayTaskData.getIntValue("download_app_total");
                                        cm.dayTask.playgameCustomspassAlready = dayTaskData.getIntValue("playgame_customspass_already");
                                        cm.dayTask.playgameCustomspassTotal = dayTaskData.getIntValue("playgame_customspass_total");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    // dw_data is parsed twice, first into redPacketList and then
                                    // below into dangweiList. The separate try blocks mean a bad
                                    // field that stops one list does not stop the other.
                                    JSONArray dwData = acceptDataText.getJSONArray("dw_data");
                                    if (dwData != null) {
                                        cm.redPacketList.clear();
                                        for (int i = 0; i < dwData.size(); i++) {
                                            JSONObject item = dwData.getJSONObject(i);
                                            ConfigManager.RedPacketItem pi = cm.new RedPacketItem();
                                            pi.amount = item.getString("amount");
                                            pi.redArch = item.getIntValue("red_arch");
                                            pi.status = item.getString("status");
                                            item.getString("id");
                                            cm.redPacketList.add(pi);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    JSONArray dwData = acceptDataText.getJSONArray("dw_data");
                                    if (dwData != null) {
                                        cm.dangweiList.clear();
                                        for (int i = 0; i < dwData.size(); i++) {
                                            JSONObject item = dwData.getJSONObject(i);
                                            ConfigManager.DangweiItem di = cm.new DangweiItem();
                                            di.amount = item.getString("amount");
                                            // parseInt throws on a missing or non-numeric count.
                                            // Entries before the failing one stay in dangweiList;
                                            // for example, if the third item lacks count, the list
                                            // holds two entries.
                                            di.count = Integer.parseInt(item.getString("count"));
                                            di.dangwei = item.getString("dangwei");
                                            di.redArch = item.getIntValue("red_arch");
                                            // Only the entry at index 0 is marked first, so the
                                            // server's array order decides which tier is flagged.
                                            if (i == 0) {
                                                di.first = true;
                                            } else {
                                                di.first = false;
                                            }
                                            cm.dangweiList.add(di);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Rebuilt from temp_cash_coupon on each load with used reset
                                    // to false, so any used mark set locally is lost at the next
                                    // refresh.
                                    JSONArray tempCashCoupon = acceptDataText.getJSONArray("temp_cash_coupon");
                                    if (tempCashCoupon != null) {
                                        cm.cashCouponList.clear();
                                        for (int i = 0; i < tempCashCoupon.size(); i++) {
                                            JSONObject item = tempCashCoupon.getJSONObject(i);
                                            ConfigManager.CashCoupon c = cm.new CashCoupon();
                                            c.amount = item.getString("amount");
                                            c.count = Integer.parseInt(item.getString("count"));
                                            c.redArch = item.getIntValue("red_arch");
                                            c.lv = Integer.parseInt(item.getString("lv"));
                                            c.id = item.getString("id");
                                            // Always reset here; the reply carries no used flag
                                            // for these coupons.
                                            c.used = false;
                                            cm.cashCouponList.add(c);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Withdrawal records keep remark, addtime and amount as the
                                    // server's strings, without parsing, so malformed values
                                    // cannot abort this loop.
                                    JSONArray withdrawList = acceptDataText.getJSONArray("withdraw_list");
                                    if (withdrawList != null) {
                                        cm.withdrawList.clear();
                                        for (int i = 0; i < withdrawList.size(); i++) {
                                            JSONObject item = withdrawList.getJSONObject(i);
                                            ConfigManager.WithdrawRecord c = cm.new WithdrawRecord();
                                            c.remark = item.getString("remark");
                                            c.addtime = item.getString("addtime");
                                            c.amount = item.getString("amount");
                                            cm.withdrawList.add(c);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // All user fields are written only when user_data is present.
                                    // An exception part way through leaves the earlier fields
                                    // updated and the later ones unchanged.
                                    JSONObject item = acceptDataText.getJSONObject("user_data");
                                    if (item != null) {
                                        cm.userData.invitationCode = item.getString("Invitation_code");
                                        cm.userData.amount = item.getString("amount");
                                        cm.userData.dayRedArch = item.getIntValue("day_red_arch");
                                        cm.userData.inviter = item.getString("inviter");
                                        cm.userData.inviterAmount = item.getString("inviter_amount");
                                        cm.userData.redArch = item.getIntValue("red_arch");
                                        cm.userData.savingPot = item.getIntValue("saving_pot");
                                        cm.userData.loginType = item.getString("login_type");

                                        // 保留两位小数
                                        cm.userData.walletCount = (float) (Math.round(item.getFloatValue("walletCount") * 100.0F) / 100.0);
                                        cm.userData.signIn = item.getIntValue("sign_in");
                                        item.getIntValue("max_sign_in");
                                        item.getIntValue("max_inviter");
                                        cm.userData.dayUserCatvCount = item.getIntValue("day_user_catv_count");
                                        cm.userData.maxAdcount = item.getIntValue("max_adcount");

                                        cm.userData.minimumWithdrawSum = item.getIntValue("minimumWithdrawSum");
                                        cm.userData.nickName = item.getString("nick_name");
                                        cm.userData.header = item.getString("header");
                                        cm.userData.inviterUrl = item.getString("inviter_url");
                                        cm.userData.cashOutTotal = item.getString("cash_out_total");
                                        cm.userData.canCashOutTotal = item.getString("can_cash_out_total");
                                        cm.userData.alreadyCashOutTotal = item.getString("already_cash_out_total");
                                        cm.userData.userSumEcpm = item.getDoubleValue("user_sumecpm");
                                        cm.userData.maxEcpm = item.getDoubleValue("max_ecpm");

                                        // The invited-users list is replaced only when
                                        // inviter_childs is present. invite_time is kept as a long
                                        // exactly as sent.
                                        JSONArray inviterChilds = item.getJSONArray("inviter_childs");
                                        if (inviterChilds != null) {
                                            cm.userData.inviterChilds.clear();
                                            for (int i = 0; i < inviterChilds.size(); i++) {
                                                JSONObject json = inviterChilds.getJSONObject(i);
                                                ConfigManager.InviterChild c = cm.new InviterChild();
                                                c.name = json.getString("name");
                                                c.header = json.getString("header");
                                                c.inviteTime = json.getLongValue("invite_time");
                                                c.cashOutTotal = json.getString("cash_out_total");
                                                cm.userData.inviterChilds.add(c);
                                            }
                                        }


                                        cm.userData.rewardVideoIsShow = item.getBooleanValue("rewardVideoIsShow");
                                        cm.userData.fullScreenInterstitialIsShow = item.getBooleanValue("fullScreenInterstitialIsShow");
                                        cm.userData.feedIsShow = item.getBooleanValue("feedIsShow");
                                        cm.userData.bannerIsShow = item.getBooleanValue("bannerIsShow");
                                        // bannerIsShowAgain reads the same bannerIsShow key as the
                                        // line above, so after this block both fields hold the
                                        // same value.
                                        cm.userData.bannerIsShowAgain = item.getBooleanValue("bannerIsShow");
                                        //闪屏广告点击开关
                                        cm.userData.splashAdShow = item.getIntValue("SplashonAdShow");
                                        // The per-ad-type show and click switches are plain ints.
                                        // A missing key becomes 0.
                                        cm.userData.splashAdClicked = item.getIntValue("SplashonAdClicked");
                                        cm.userData.bannerAdShow = item.getIntValue("BanneronAdShow");
                                        cm.userData.bannerAdClicked = item.getIntValue("BanneronAdClicked");

                                        cm.userData.feedAdShow = item.getIntValue("FeedonAdShow");
                                        cm.userData.feedAdClicked = item.getIntValue("FeedonAdClicked");

                                        cm.userData.interstitialAdShow = item.getIntValue("InterstitialonAdShow");
                                        cm.userData.interstitialAdClicked = item.getIntValue("InterstitialonAdClicked");

                                        cm.userData.rewardVideoAdShow = item.getIntValue("RewardVideoonAdShow");
                                        cm.userData.rewardVideoAdClicked = item.getIntValue("RewardVideoonAdClicked");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs even if the user_data section failed. In that case it
                                // persists the bannerIsShowAgain value from an earlier load, or
                                // the field's default.
                                ConfigStore config = ConfigStore.getInstance(context);

                                // The stored splashIsShow flag is taken from the banner switch,
                                // not from a splash key in the reply.
                                config.putBoolean("splashIsShow", ConfigManager.getInstance().userData.bannerIsShowAgain);
                                if (callback != null) {
                                    callback.onResult(0.0f, 0.0f, 0, 0, 0);
                                }

                            } else {
                                // Server-side failure. Nothing is written to ConfigManager, and
                                // the callback still gets the same zeros as on success.
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "获取userData失败");
                                if (callback != null) {
                                    callback.onResult(0.0f, 0.0f, 0, 0, 0);
                                }
                            }
                        } else {
                            // A null reply means the request failed or could not be parsed into
                            // JSON. ConfigManager keeps its previous contents.
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "获取userData网络请求失败");
                            if (callback != null) {
                                callback.onResult(0.0f, 0.0f, 0, 0, 0);
                            }
                        }
                    }
                }
        );
        // Queued on the shared pool, so loadUserData returns at once and the reply handler runs
        // later.
        executor.execute(httpWorker);
    }

    /**
     * Used as the reply handler for reportFill. A null reply is ignored, so fill reports that fail
     * are not logged at all.
     */
    public static void logFill(JSONObject json) {
        if (json != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "FILL:" + json.toJSONString());
        }
    }

    //输出上报操作结果
    public static void logStep(JSONObject json) {
        // Reply handler for reportStep. It logs the reply with a STEP: prefix and ignores a null
        // reply.
        if (json != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "STEP:" + json.toJSONString());
        }
    }

    //上报操作步骤
    public static void reportStep(Context context, String step) {
        // Sends the step label with openid. Its only visible effect is the log line written when
        // the reply arrives.
        FunGameLog.logErrorWithTag("BeldaFenSDK", "上报操作 step:" + step);

        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("openid", UserSession.getInstance().openId);
        baseJson.put("step", step);

        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/step", baseJson.toJSONString(),
                BrickGameApi::logStep);
        // Fire-and-forget: nothing waits for the reply, and callers get no success or failure
        // signal.
        executor.execute(httpWorker);
    }

    //输出上报结果日志
    public static void logGameRecord(JSONObject json) {
        // Reply handler for uploadCer. It uses the same GAMELOG: prefix as logGameLog, so the two
        // endpoints' replies are indistinguishable in the log.
        if (json != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "GAMELOG:" + json.toJSONString());
        }
    }

    //登录
    public static void login(Context context, LoginCallback callback) {

        // The body uses token, user_id and login_type from the session and the saved inviter and
        // code from ConfigStore. It sends no openid, because the openid comes back in this reply.
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("token", UserSession.getInstance().token);
        baseJson.put("user_id", UserSession.getInstance().userId);

        baseJson.put("inviter", ConfigStore.getInstance(context).getString("inviter"));
        baseJson.put("login_type", UserSession.getInstance().loginType);

        baseJson.put("code", ConfigStore.getInstance(context).getString("code"));

        FunGameLog.logErrorWithTag("BeldaFenSDK", "baseJson:" + baseJson);
        //线程
        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/login", baseJson.toJSONString(),
                new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject acceptDataText) {
                        // Null means no usable reply. That path sets loginStatus to "failed_net"
                        // and reports code 100103.
                        if (acceptDataText != null) {
                            String str = acceptDataText.getString("status");
                            // Read before the status check, so a failed login still replaces
                            // invitationCode, with null if the key is absent.
                            invitationCode = acceptDataText.getString("Invitation_code");
                            if ("1".equals(str)) {
                                FunGameLog.logDebug("登录成功");
                                String openId = acceptDataText.getString("openid");
                                String firstChannelid = acceptDataText.getString("first_channelid");
                                // The openid is kept both in ConfigStore and in UserSession. The
                                // later requests in this class read it from UserSession.
                                ConfigStore.getInstance(context).putString("openId", openId);
                                UserSession.getInstance().loginStatus = "success";
                                UserSession.getInstance().openId = openId;
                                ConfigStore.getInstance(context).putString("first_channelid", firstChannelid);
                                // red_arch and walletCount are saved under the keys "redarch" and
                                // "walletCount", written as 0 when the reply lacks them so stale
                                // values are not kept.
                                if (acceptDataText.containsKey("red_arch")) {
                                    int red_arch = acceptDataText.getIntValue("red_arch");
                                    ConfigStore.getInstance(context).putInt("redarch", red_arch);
                                } else {
                                    ConfigStore.getInstance(context).putInt("redarch", 0);
                                }
                                if (acceptDataText.containsKey("walletCount")) {
                                    int walletCount = acceptDataText.getIntValue("walletCount");
                                    ConfigStore.getInstance(context).putInt("walletCount", walletCount);
                                } else {
                                    ConfigStore.getInstance(context).putInt("walletCount", 0);
                                }
                                // Login reports success only after a user-data load completes, so
                                // ConfigManager is filled first. onSuccess is called even if that
                                // load failed, since loadUserData's callback cannot tell. A null
                                // callback passes null through.
                                BrickGameApi.loadUserData(context, callback != null ? new ResultCallback() {
                                    @Override
                                    public void onResult(float nowWalletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                                        callback.onSuccess();
                                    }
                                } : null);

                                //线程
                                new Thread() {
                                    // This thread only queues another task on the executor through
                                    // uploadGameLog, so it ends almost at once.
                                    @Override
                                    public void run() {
                                        BrickGameApi.uploadGameLog();
                                    }
                                }.start();
                            } else {
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "登录失败");
                                // A reply whose status is not "1" sets loginStatus to "failed" and
                                // reports code 100102. This tells it apart from the no-reply case.
                                UserSession.getInstance().loginStatus = "failed";
                                if (callback != null) {
                                    callback.onFailed(100102);
                                }
                            }
                        } else {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "登录网络请求失败");

                            UserSession.getInstance().loginStatus = "failed_net";

                            if (callback != null) {
                                callback.onFailed(100103);
                            }
                        }
                    }
                });
        executor.execute(httpWorker);
    }

    public static void withdraw(Context context, String type, String amount, final ResultCallback callback) {
        // When amount is non-empty, type "6" sends it as amount and any other type sends it as
        // dangwei. An empty or null amount sends neither, only type and log.
        FunGameLog.logErrorWithTag("BeldaFenSDK", "提现");
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("openid", UserSession.getInstance().openId);
        if (!TextUtils.isEmpty(amount)) {
            // 类型6按金额提交，其余按档位提交
            if ("6".equals(type)) {
                baseJson.put("amount", amount);
            } else {
                baseJson.put("dangwei", amount);
            }

        }
        // type is always sent, even when it is null, since put happens unconditionally.
        baseJson.put("type", type);
        baseJson.put("log", FeatureSwitch.getInstance().buildLog());
        //线程
        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/redget", baseJson.toJSONString(),
                new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject acceptDataText) {
                        // The server's msg is shown as-is for both success and failure. The status
                        // field is not checked here.
                        if (acceptDataText != null) {
                            String msg = acceptDataText.getString("msg");
                            TTToast.show(context, msg);
                        } else {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "提现失败 网络请求失败");
                            TTToast.show(context, "提现失败 网络请求失败");
                        }

                        // User data is reloaded whatever the outcome. The values relayed are
                        // loadUserData's zeros, so callers must read ConfigManager. callback is
                        // invoked without a null check and must not be null.
                        BrickGameApi.loadUserData(context, new ResultCallback() {
                            @Override
                            public void onResult(float nowWalletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                                callback.onResult(nowWalletCount, allWalletCount, redArch, cashCoupon, cashCouponAll);
                            }
                        });
                    }
                });
        executor.execute(httpWorker);
    }

    //上传cer
    public static void uploadCer(String cer) {
        // Uses AppConstants.appContext instead of a caller-supplied context, so it must be set
        // before this is called.
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(AppConstants.appContext);
        baseJson.put("openid", UserSession.getInstance().openId);
        baseJson.put("cer", cer);

        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/cer", baseJson.toJSONString(),
                BrickGameApi::logGameRecord);
        executor.execute(httpWorker);
    }

    //广告结束后提交ecpm
    public static void submitEcpm(Context context, ResultCallback callback, JSONObject params) {
        // The dialog appears only when context is an Activity. The dismiss-then-show pair runs on
        // the main thread, so only the newest dialog stays referenced.
        if (context instanceof Activity) {
            mainHandler.post(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(context, "请稍候...", "", true);
            });
        }
        // These keys are added to the caller's params object itself, so the caller sees them
        // afterwards and any same-named keys are overwritten.
        params.put("token", UserSession.getInstance().token);
        params.put("user_id", UserSession.getInstance().userId);
        params.put("inviter", ConfigStore.getInstance(context).getString("inviter"));
        params.put("login_type", UserSession.getInstance().loginType);
        params.put("openid", UserSession.getInstance().openId);
        params.put("log", FeatureSwitch.getInstance().buildLog());
        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/game_task", params.toJSONString(),
                new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject acceptDataText) {
                        // Logs the raw reply, including null, before anything else, so every
                        // outcome leaves a trace.
                        FunGameLog.logErrorWithTag("BeldaFenSDK", "广告结束返回数据：" + acceptDataText);
                        if (acceptDataText != null) {
                            String status = acceptDataText.getString("status");
                            String msg = acceptDataText.getString("msg");
                            if ("1".equals(status)) {
                                FunGameLog.logDebug("提交ecpm成功");
                                // On success the user data is reloaded first. The values passed on
                                // are then read from this ecpm reply, not from the reload; each
                                // defaults to 0 when its key is absent.
                                BrickGameApi.loadUserData(context, new ResultCallback() {
                                    @Override
                                    public void onResult(float nowWalletCount, float allWalletCount, int redArch, int cashCoupon, int cashCouponAll) {
                                        if (callback != null) {
                                            float walletCount = 0;
                                            if (acceptDataText.containsKey("walletCount")) {
                                                walletCount = acceptDataText.getFloat("walletCount");
                                            }
                                            float allwalletCount = 0;
                                            if (acceptDataText.containsKey("allwalletCount")) {
                                                allwalletCount = acceptDataText.getFloat("allwalletCount");
                                            }
                                            int cashCouponNum = 0;
                                            if (acceptDataText.containsKey("cash_coupon")) {
                                                cashCouponNum = acceptDataText.getIntValue("cash_coupon");
                                            }
                                            int cashCouponAcc = 0;
                                            if (acceptDataText.containsKey("cash_coupon_all")) {
                                                cashCouponAcc = acceptDataText.getIntValue("cash_coupon_all");
                                            }
                                            int red_arch = 0;
                                            // This reply names the field "redarch", while the
                                            // user-data reply uses "red_arch".
                                            if (acceptDataText.containsKey("redarch")) {
                                                red_arch = acceptDataText.getIntValue("redarch");
                                            }
                                            // The dismiss is only posted, so callback.onResult may
                                            // run on the reply thread before the dialog actually
                                            // closes.
                                            mainHandler.post(() -> {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                            callback.onResult(walletCount, allwalletCount, red_arch, cashCouponNum, cashCouponAcc);
                                        } else {
                                            // With no callback the dialog still has to be closed,
                                            // or it would stay on screen.
                                            mainHandler.post(() -> {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // On server failure the msg is shown, the dialog closed, and -1
                                // passed as redArch. That is how callers tell failure from a zero
                                // reward.
                                TTToast.show(context, msg);
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "提交ecpm 服务器返回失败");
                                mainHandler.post(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                });
                                if (callback != null) {
                                    callback.onResult(0, 0, -1, 0, 0);
                                }
                            }
                        } else {
                            // No reply: the dialog is closed and the same -1 redArch marker is
                            // sent, so callers cannot tell this from a server rejection.
                            mainHandler.post(() -> {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            });
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "提交ecpm 网络请求失败");
                            if (callback != null) {
                                callback.onResult(0, 0, -1, 0, 0);
                            }
                        }
                    }

                }
        );
        executor.execute(httpWorker);
    }

    //上报广告填充
    public static void reportFill(Context context, String adId) {
        // Sends the ad id with openid. The reply only goes to logFill.
        FunGameLog.logErrorWithTag("BeldaFenSDK", "上报填充率 adId:" + adId);

        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("openid", UserSession.getInstance().openId);
        baseJson.put("adId", adId);

        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/fill", baseJson.toJSONString(),
                BrickGameApi::logFill);
        executor.execute(httpWorker);
    }


    //上报游戏日志
    public static void uploadGameLog() {
        // Like uploadCer, this depends on AppConstants.appContext being set.
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(AppConstants.appContext);

        // The string form of Env.sec's result is sent under "sec"; it is not examined here.
        baseJson.put("sec", Env.sec(AppConstants.appContext).toString());

        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/gamelog", baseJson.toJSONString(),
                BrickGameApi::logGameLog);
        executor.execute(httpWorker);
    }

    //输出游戏日志
    public static void logGameLog(JSONObject json) {
        // Reply handler for uploadGameLog. A null reply is dropped without a log line.
        if (json != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "GAMELOG:" + json.toJSONString());
        }
    }

    public static void submitRedPacketSource(Context context, String type, ResultCallback callback) {
        // Only redArch carries data in the callback, and the other four fields are always -1. For
        // example, {"status":"1","redarch":3} yields onResult(-1, -1, 3, -1, -1).
        FunGameLog.logErrorWithTag("BeldaFenSDK", "提交红包券来源");
        JSONObject baseJson = DeviceInfoCollector.buildDeviceInfo(context);
        baseJson.put("openid", UserSession.getInstance().openId);
        baseJson.put("token", UserSession.getInstance().token);
        baseJson.put("type", type);
        baseJson.put("log", FeatureSwitch.getInstance().buildLog());
        //线程
        HttpRequestTask httpWorker = new HttpRequestTask(serverUrl + "/brickgame/getday_task_red", baseJson.toJSONString(),
                new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject acceptDataText) {
                        if (acceptDataText != null) {
                            String str = acceptDataText.getString("status");
                            if ("1".equals(str)) {
                                FunGameLog.logDebug("红包券来源 返回成功");
                                int redArch = acceptDataText.getIntValue("redarch");
                                if (callback != null) {
                                    callback.onResult(-1, -1, redArch, -1, -1);
                                }
                            } else {
                                // Server failure sets redArch to -1. The no-reply case below uses
                                // -2, so callers can tell the two apart.
                                FunGameLog.logErrorWithTag("BeldaFenSDK", "红包券来源 返回失败");
                                if (callback != null) {
                                    callback.onResult(-1, -1, -1, -1, -1);
                                }
                            }
                        } else {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "红包券来源网络请求失败");
                            if (callback != null) {
                                callback.onResult(-1, -1, -2, -1, -1);
                            }
                        }
                    }
                }
        );
        // Queued like the others; the callback fires later from the reply handler.
        executor.execute(httpWorker);
    }

}
