/*
 * Shows the wallet balance and lists the withdraw records, one line each with time, amount and
 * remark, filled in by bind when SdkScreenActivity opens the screen.
 */
package com.beldafen.activity;

import com.beldafen.R;

import app.beldafen.config.ConfigManager;

/** The wallet: balance and withdraw records. */
public class MyWalletActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void bind(ConfigManager cm) {
        setText(R.id.wallet_balance, "余额: " + cm.userData.walletCount + "元");
        StringBuilder sb = new StringBuilder();
        for (ConfigManager.WithdrawRecord r : cm.withdrawList) {
            sb.append(r.addtime).append("  ").append(r.amount).append("元  ").append(r.remark).append('\n');
        }
        // trim drops the newline after the last record.
        setText(R.id.wallet_records, sb.toString().trim());
    }
}
