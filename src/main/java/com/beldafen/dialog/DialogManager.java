/*
 * Shows full-screen reward dialogs over a caller's Activity, plus an invitation-record list and a
 * customer-service panel, and starts the rewarded video whose result can lead to a reward dialog.
 * The reward path runs from createCashVideoDialog to a RewardAdManager, whose callback reports the
 * view through BrickGameApi.submitEcpm; a verified reward with red packets then opens
 * showDrawEndDialog on the UI thread. Closing that dialog goes through a closeAndReset variant,
 * which resumes the banner and interstitial managers and calls BeldaFenSDK.reset() unless the host
 * is one of five listed activities. Shared state is static: isDialogShowing, currentActivity and
 * BeldaFenSDK.isShow.
 */
package com.beldafen.dialog;

import lib.core.adapter.InvitationAdapter;
import app.alrofen.AlroFenManager;
import app.util.AppConstants;
import app.util.ConfigStore;
import app.util.DeviceInfoCollector;
import app.util.FunGameLog;
import core.game.sdk.ad.AdManager;
import core.game.sdk.ad.AdResultCallback;
import core.game.sdk.ad.RewardAdManager;
import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * Every member is static, so callers use the class directly and all of them share one set of
 * flags.
 */
public class DialogManager {

    /**
     * Read and set only by showRedPacketDialog, and cleared whenever that dialog is dismissed or
     * fails to build.
     */
    public static boolean isDialogShowing;
    /**
     * Within this class it is assigned only by createCashVideoDialog, and only while null, so it
     * keeps the first Activity passed and is never cleared here.
     */
    public static Activity currentActivity;

    /**
     * Resumes ads before dismissing: the banner is unpaused and refreshed, and the interstitial is
     * unpaused. Each manager is checked for null first, but dialog and activity must be non-null
     * or this throws.
     */
    public static void closeAndReset(Dialog dialog, Activity activity, View view) {
        if (BeldaFenSDK.bannerAdManager != null) {
            BeldaFenSDK.bannerAdManager.paused = false;
            BeldaFenSDK.bannerAdManager.refresh();
        }

        if (BeldaFenSDK.interstitialIdAdManager != null) {
            BeldaFenSDK.interstitialIdAdManager.paused = false;
        }

        dialog.dismiss();
        String className = activity.getClass().getName();
        // Activities are matched by fully qualified name string. Renaming or moving any of these
        // five classes silently changes which path runs. The five keep their own state, and all
        // others get BeldaFenSDK.reset().
        if (!className.equals("com.beldafen.activity.WithdrawRedPacketActivity")
                && !className.equals("com.beldafen.activity.RedPacketDepositActivity")
                && !className.equals("com.beldafen.activity.EveryDayLotteryActivity")
                && !className.equals("com.beldafen.activity.EveryDayTaskActivity")
                && !className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            BeldaFenSDK.reset();
        }

        // LuckyRedPacketActivity skips the reset above but is finished here, so closing the dialog
        // there also closes the screen under it.
        if (className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            activity.finish();
        }
    }

    /**
     * Runs the same steps as closeAndReset. showDrawEndDialog wires it to getMoneyClose.
     */
    public static void closeAndResetSecond(Dialog dialog, Activity activity, View view) {
        if (BeldaFenSDK.bannerAdManager != null) {
            BeldaFenSDK.bannerAdManager.paused = false;
            BeldaFenSDK.bannerAdManager.refresh();
        }

        if (BeldaFenSDK.interstitialIdAdManager != null) {
            BeldaFenSDK.interstitialIdAdManager.paused = false;
        }

        dialog.dismiss();
        String className = activity.getClass().getName();
        if (!className.equals("com.beldafen.activity.WithdrawRedPacketActivity")
                && !className.equals("com.beldafen.activity.RedPacketDepositActivity")
                && !className.equals("com.beldafen.activity.EveryDayLotteryActivity")
                && !className.equals("com.beldafen.activity.EveryDayTaskActivity")
                && !className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            BeldaFenSDK.reset();
        }

        if (className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            activity.finish();
        }
    }

    /**
     * Runs the same steps as closeAndReset. showDrawEndDialog wires it to lotteryClose.
     */
    public static void closeAndResetThird(Dialog dialog, Activity activity, View view) {
        if (BeldaFenSDK.bannerAdManager != null) {
            BeldaFenSDK.bannerAdManager.paused = false;
            BeldaFenSDK.bannerAdManager.refresh();
        }

        if (BeldaFenSDK.interstitialIdAdManager != null) {
            BeldaFenSDK.interstitialIdAdManager.paused = false;
        }

        dialog.dismiss();
        String className = activity.getClass().getName();
        if (!className.equals("com.beldafen.activity.WithdrawRedPacketActivity")
                && !className.equals("com.beldafen.activity.RedPacketDepositActivity")
                && !className.equals("com.beldafen.activity.EveryDayLotteryActivity")
                && !className.equals("com.beldafen.activity.EveryDayTaskActivity")
                && !className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            BeldaFenSDK.reset();
        }

        if (className.equals("com.beldafen.activity.LuckyRedPacketActivity")) {
            activity.finish();
        }
    }

    /**
     * Builds the shared reward layout from the two counts. Unlike showDrawEndDialog, closing it
     * does not resume ads or reset the SDK; it only clears the two flags.
     */
    public static void showRedPacketDialog(int redPacketNum, int cashNum, Activity activity) {
        try {
            // A second call while one dialog is open returns at once, so two calls in a row show a
            // single dialog.
            if (isDialogShowing) {
                return;
            }
            isDialogShowing = true;


            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = dialog.getWindow();
            // A transparent window background lets only the inflated layout draw. The MATCH_PARENT
            // width and height below make the window fill the screen.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(layoutParams);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The layout is inflated with a null parent. showDrawEndDialog uses the same layout,
            // so the view ids looked up below must exist in it.
            View view = inflater.inflate(R.layout.activity_draw_the_end, null);
            dialog.setContentView(view);
            // Back, an outside tap and each close button all dismiss; every dismiss clears both flags.
            dialog.setOnDismissListener(d -> {
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });
            dialog.show();
            // Set only after show() succeeds.
            BeldaFenSDK.isShow = true;

            // Gravity is applied after show(), and the attributes are written back so the window
            // takes it.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            LinearLayout remainingBalanceLl = view.findViewById(R.id.remainingBalanceLl);
            LinearLayout redPacketLl = view.findViewById(R.id.redPacketLl);
            TextView redPacketNumTv = view.findViewById(R.id.redPacketNum);

            TextView getCashText = view.findViewById(R.id.getCashText);
            TextView remainingBalanceText = view.findViewById(R.id.remainingBalanceText);
            TextView getMoneyText = view.findViewById(R.id.getMoneyText);
            TextView red_packet_remaining_text = view.findViewById(R.id.red_packet_remaining_text);

            ImageView getMoneyClose = view.findViewById(R.id.getMoneyClose);
            ImageButton lotteryClose = view.findViewById(R.id.lotteryClose);
            ImageButton redPackageLotteryClose = view.findViewById(R.id.redPackageLotteryClose);
            LinearLayout return_award_bg = view.findViewById(R.id.return_award_bg);
            // With cashNum 5 and redPacketNum 200, the cash line reads "+ 5元" and both balance
            // lines repeat the counts just given. With cashNum 0, the balance row is hidden and
            // the red-packet row shows "200". The background and the close buttons are also
            // swapped, leaving redPackageLotteryClose as the visible close control among the
            // three.
            if (cashNum > 0) {
                getCashText.setText("+ " + cashNum + "元");
                remainingBalanceText.setText("余额: " + cashNum + "，满3000即可提现");
                getMoneyText.setText("+ " + redPacketNum + "红包券");
                red_packet_remaining_text.setText("余额: " + redPacketNum + "，满0.3元即可提现");
            } else {
                remainingBalanceLl.setVisibility(View.GONE);
                redPacketLl.setVisibility(View.VISIBLE);
                redPacketNumTv.setText(redPacketNum + "");
                lotteryClose.setVisibility(View.GONE);
                redPackageLotteryClose.setVisibility(View.VISIBLE);
                return_award_bg.setBackgroundResource(R.drawable.get_red_package_bg2);
                getMoneyClose.setVisibility(View.GONE);
            }

            // Each close handler dismisses the dialog and then clears both flags directly.
            redPackageLotteryClose.setOnClickListener(v -> {
                dialog.dismiss();
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });

            getMoneyClose.setOnClickListener(v -> {
                dialog.dismiss();
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });


            lotteryClose.setOnClickListener(v -> {
                dialog.dismiss();
                isDialogShowing = false;
                BeldaFenSDK.isShow = false;
            });

        } catch (Throwable e) {
            e.printStackTrace();
            isDialogShowing = false;
        }
    }

    /**
     * Unlike showRedPacketDialog, this has no isDialogShowing guard and never sets
     * BeldaFenSDK.isShow. Every close button, back and an outside tap go through a closeAndReset
     * variant, so ads resume on close.
     */
    public static void showDrawEndDialog(Activity activity, int cashNum, int userBalancePrice, int redPacketNum) {
        // Any failure while building or showing is printed and swallowed, so callers get no
        // signal.
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(layoutParams);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.activity_draw_the_end, null);
            dialog.setContentView(view);
            dialog.show();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            TextView getCashText = view.findViewById(R.id.getCashText);

            LinearLayout redPacketLl = view.findViewById(R.id.redPacketLl);
            LinearLayout remainingBalanceLl = view.findViewById(R.id.remainingBalanceLl);
            TextView remainingBalanceText = view.findViewById(R.id.remainingBalanceText);
            TextView red_packet_remaining_text = view.findViewById(R.id.red_packet_remaining_text);
            TextView redPacketNumTv = view.findViewById(R.id.redPacketNum);
            TextView getMoneyText = view.findViewById(R.id.getMoneyText);

            ImageView getMoneyClose = view.findViewById(R.id.getMoneyClose);
            ImageButton lotteryClose = view.findViewById(R.id.lotteryClose);
            ImageButton redPackageLotteryClose = view.findViewById(R.id.redPackageLotteryClose);
            LinearLayout return_award_bg = view.findViewById(R.id.return_award_bg);
            // The cash branch has three parts: the "+ cashNum" line uses the 现金券 unit, the balance
            // line shows userBalancePrice rather than cashNum, and the red-packet gain shows
            // redPacketNum. With cashNum 0 and redPacketNum 50, only the red-packet row is shown,
            // reading "50".
            if (cashNum <= 0) {
                remainingBalanceLl.setVisibility(View.GONE);
                redPacketLl.setVisibility(View.VISIBLE);
                redPacketNumTv.setText(redPacketNum + "");
                lotteryClose.setVisibility(View.GONE);
                redPackageLotteryClose.setVisibility(View.VISIBLE);
                return_award_bg.setBackgroundResource(R.drawable.get_red_package_bg2);
                getMoneyClose.setVisibility(View.GONE);
            } else {
                getCashText.setText("+ " + cashNum + "现金券");
                remainingBalanceText.setText("余额: " + userBalancePrice + "，满3000即可提现");
                getMoneyText.setText("+ " + redPacketNum + "红包券");
            }

            // In both branches the red-packet balance comes from ConfigManager's userData.redArch,
            // not from redPacketNum as in showRedPacketDialog.
            red_packet_remaining_text.setText("余额: " + ConfigManager.getInstance().userData.redArch + "，满0.3元即可提现");
            redPackageLotteryClose.setOnClickListener(v -> closeAndReset(dialog, activity, v));

            getMoneyClose.setOnClickListener(v -> closeAndResetSecond(dialog, activity, v));

            lotteryClose.setOnClickListener(v -> closeAndResetThird(dialog, activity, v));
            // The cancel listener covers back and outside taps and passes a null view.
            dialog.setOnCancelListener(d -> closeAndReset(dialog, activity, null));

            FrameLayout awardBannerContainer = view.findViewById(R.id.awardBannerContainer);

            FrameLayout awardFeedContainer = view.findViewById(R.id.awardFeedContainer);
            // The feed ad is loaded into the dialog's own container after show(), so the ad
            // appears inside the reward panel.
            AppConstants.loadFeedAd(awardFeedContainer,activity,true,true,true);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs without a try block and touches no flags. Any failure while inflating or binding
     * reaches the caller.
     */
    public static void showInvitationRecordDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other dialogs, the window keeps its default size rather than MATCH_PARENT.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.activity_invitation_record, null);
        dialog.setContentView(view);
        dialog.show();
        ImageButton invitationRecordClose = view.findViewById(R.id.invitationRecordClose);
        invitationRecordClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        ListView inviterListView = view.findViewById(R.id.inviter_listview);
        // Rows come straight from userData.inviterChilds, held by the ConfigManager singleton.
        InvitationAdapter invitationAdapter = new InvitationAdapter(activity, ConfigManager.getInstance().userData.inviterChilds);
        // The list is disabled, so it does not respond to taps. It only displays records.
        inviterListView.setEnabled(false);
        inviterListView.setAdapter(invitationAdapter);
    }

    /**
     * isShow is raised before the dialog is built. It is released through BeldaFenSDK.reset() on
     * any dismissal, including back and outside taps.
     */
    public static void showCustomerServiceDialog(Activity activity) {
        BeldaFenSDK.isShow = true;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.customer_service_dialog, null);
        dialog.setContentView(view);
        // No close button is wired here. Dismissal comes from back or an outside tap, both of
        // which reach the dismiss listener.
        dialog.show();
        dialog.setOnDismissListener(d -> BeldaFenSDK.reset());
    }

    //播放广告
    public static void createCashVideoDialog(Activity activity) {
        // Only the first non-null Activity is kept. Later calls still use their own activity
        // argument for everything else in this method.
        if (currentActivity == null) {
            currentActivity = activity;
        }
        // The ad id is read from ConfigStore under "daily_draw_ad_id". A null manager from
        // getAdManager sends control to the else branch below.
        String daily_draw_ad_id = ConfigStore.getInstance(activity).getString("daily_draw_ad_id");
        FunGameLog.logErrorWithTag("BeldaFenSDK", "adid:" + daily_draw_ad_id);
        AdManager adManager = BeldaFenSDK.getAdManager(activity, daily_draw_ad_id);

        if (adManager != null) {
            // isShow is raised before the ad plays. The no-ad branch calls BeldaFenSDK.reset()
            // instead.
            BeldaFenSDK.isShow = true;


            // The callback merges device info with the ad result's type, preEcpm, adid, dindan and
            // both video times into one params object. That object is submitted whether or not the
            // reward was verified.
            AdResultCallback callback = new AdResultCallback() {
                @Override
                public void onResult(JSONObject s) {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", s.toJSONString());

                    boolean onRewardVerify = false;//广告有没有激励验证
                    if (s.containsKey("onRewardVerify")) {
                        onRewardVerify = s.getBooleanValue("rewardVerify");
                    }

                    String label = s.getString("type");
                    JSONObject params = DeviceInfoCollector.buildDeviceInfo(activity);
                    params.put("type", label);
                    params.put("ECPM", s.getString("preEcpm"));
                    params.put("adid", s.getString("adid"));
                    params.put("dindan", s.getString("dindan"));
                    params.put("videoTime", s.getLongValue("videoTime"));
                    params.put("cacheVideoTime", s.getLongValue("cacheVideoTime"));


                    if (onRewardVerify) {
                        FunGameLog.logErrorWithTag("BeldaFenSDK", "观看完激励视频 得奖励");

                        // The result callback posts the dialog with runOnUiThread, so it is built
                        // on the UI thread whatever thread onResult runs on. With redPacketNum 0
                        // no dialog appears, but AlroFenManager is still refreshed.
                        BrickGameApi.submitEcpm(activity, new BrickGameApi.ResultCallback() {
                            @Override
                            public void onResult(float nowWalletCount, float allWalletCount, int redPacketNum, int cashNum, int userBalancePrice) {
                                if (redPacketNum > 0) {
                                    activity.runOnUiThread(() -> {
                                        showDrawEndDialog(activity, cashNum, userBalancePrice, redPacketNum);
                                    });
                                }
                                AlroFenManager.getInstance().refresh();
                            }
                        }, params);
                    } else {
                        // An unverified view is still reported, but with ECPM "0" and a null
                        // callback, so no dialog opens and AlroFenManager is not refreshed.
                        // callMethod is only logged.
                        params.remove("ECPM");
                        params.put("ECPM", "0");
                        BrickGameApi.submitEcpm(activity, null, params);
                        String method = s.getString("callMethod");
                        if ("onRewardedAdClosed".equals(method)) {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "提前关闭广告 不得奖励");
                        }
                        if ("onRewardedAdShowFail".equals(method)) {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "广告未展示 不得奖励");
                        }
                    }
                }
            };

            // The cast requires getAdManager to return a RewardAdManager for this id. The callback
            // is stored under key "8", and adScene is set to the same "8" before show().
            RewardAdManager rewardAdManager = (RewardAdManager) adManager;
            rewardAdManager.callbacks.put("8", callback);
            rewardAdManager.adScene="8";
            rewardAdManager.show();
        } else {
            // With no ad available, the SDK state goes through BeldaFenSDK.reset(), the same call
            // the dialog close paths use.
            FunGameLog.logErrorWithTag("BeldaFenSDK", "DialogManager 所有广告位都没有加载到广告");
            BeldaFenSDK.reset();
        }
    }

}
