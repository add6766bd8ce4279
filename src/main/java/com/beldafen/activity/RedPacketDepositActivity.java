/*
 * Shows the saving pot value and lists each red packet item on its own line with its amount,
 * coupon count and status, rebuilt each time bind runs.
 */
package com.beldafen.activity;

import com.beldafen.R;

import app.beldafen.config.ConfigManager;

/** The saving pot and its red packets. */
public class RedPacketDepositActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_red_packet_deposit;
    }

    @Override
    protected void bind(ConfigManager cm) {
        setText(R.id.saving_pot, "存钱罐: " + cm.userData.savingPot);
        StringBuilder sb = new StringBuilder();
        for (ConfigManager.RedPacketItem item : cm.redPacketList) {
            sb.append(item.amount).append("元  ").append(item.redArch).append("红包券  ").append(item.status).append('\n');
        }
        // trim removes the newline after the last item; with no items the view stays empty.
        setText(R.id.red_packet_list, sb.toString().trim());
    }
}
