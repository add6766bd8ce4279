/*
 * Shows how many lottery draws the player has left and makes the screen's action button open the
 * cash video dialog over this activity.
 */
package com.beldafen.activity;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;

import app.beldafen.config.ConfigManager;

/** The daily lottery: draws left, and a video to draw. */
public class EveryDayLotteryActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_every_day_lottery;
    }

    @Override
    protected void bind(ConfigManager cm) {
        setText(R.id.draw_count, "剩余抽奖次数: " + cm.lottery.drawCount);
        findViewById(R.id.screen_action).setOnClickListener(v -> DialogManager.createCashVideoDialog(this));
    }
}
