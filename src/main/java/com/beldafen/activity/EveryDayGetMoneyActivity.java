/*
 * Fills the daily cash screen from ConfigManager: the claimable pot day on top, then one line per
 * day entry giving its amount and ratio, built again each time bind runs.
 */
package com.beldafen.activity;

import com.beldafen.R;

import app.beldafen.config.ConfigManager;

/** The daily cash: each day's amount and the claimable pot day. */
public class EveryDayGetMoneyActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_every_day_get_money;
    }

    @Override
    protected void bind(ConfigManager cm) {
        setText(R.id.claimable_pot_day, "可领取: 第" + cm.claimablePotDay + "天");
        StringBuilder sb = new StringBuilder();
        for (ConfigManager.DayAmount day : cm.dayAmounts) {
            sb.append(day.amount).append("元  ").append(day.ratio).append('\n');
        }
        // trim drops the newline after the last entry; with no entries the view is left blank.
        setText(R.id.day_amounts, sb.toString().trim());
    }
}
