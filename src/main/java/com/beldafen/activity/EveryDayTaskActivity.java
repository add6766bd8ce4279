/*
 * Shows the daily task progress: login done or not, and done/total counts for videos, level passes
 * and app downloads. The action button submits the video task's red packet source. The server's
 * reply is shown as a toast, then the user data is reloaded so bind runs again with the new
 * counts.
 */
package com.beldafen.activity;

import com.beldafen.R;
import com.beldafen.util.TTToast;

import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;

/** The daily tasks' progress; its button claims the video task's red packet. */
public class EveryDayTaskActivity extends SdkScreenActivity {
    /** The task type of watching videos, as the server names it. */
    public static final String TASK_WATCH_VIDEO = "2";

    @Override
    protected int layoutId() {
        return R.layout.activity_every_day_task;
    }

    @Override
    protected void bind(ConfigManager cm) {
        ConfigManager.DayTask t = cm.dayTask;
        setText(R.id.day_task_progress, "每日登录: " + (t.dayLogin ? "已完成" : "未完成")
                + "\n观看视频: " + t.watchVideoAlready + "/" + t.watchVideoTotal
                + "\n闯关: " + t.playgameCustomspassAlready + "/" + t.playgameCustomspassTotal
                + "\n下载应用: " + t.downloadAppAlready + "/" + t.downloadAppTotal);
        findViewById(R.id.screen_action).setOnClickListener(v ->
                BrickGameApi.submitRedPacketSource(this, TASK_WATCH_VIDEO, (now, all, redArch, coupon, couponAll) -> {
                    // A positive redArch shows the coupons gained, so 5 gives "+5红包券"; zero or
                    // less shows the not-claimable text.
                    TTToast.show(this, redArch > 0 ? "+" + redArch + "红包券" : "暂不可领取");
                    BrickGameApi.loadUserData(this, (a, b, c, d, e) -> rebind());
                }));
    }
}
