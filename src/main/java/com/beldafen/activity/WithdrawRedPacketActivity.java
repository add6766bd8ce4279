/*
 * Lists the withdraw tiers in a ListView, one row per tier with its amount, coupon cost, times
 * withdrawn and a new-player mark. Tapping a row withdraws that tier with type TYPE_TIER. When the
 * server answers, rebind rebuilds the list from the reloaded data.
 */
package com.beldafen.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldafen.R;

import java.util.ArrayList;
import java.util.List;

import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;

/** The withdraw tiers; choosing one withdraws it, and the list shows the reloaded data. */
public class WithdrawRedPacketActivity extends SdkScreenActivity {
    /** Any type but "6" withdraws by tier. */
    public static final String TYPE_TIER = "1";

    @Override
    protected int layoutId() {
        return R.layout.activity_withdraw_red_packet;
    }

    @Override
    protected void bind(ConfigManager cm) {
        // A copy, so the click handler's positions keep matching the rows built here even if the
        // shared list changes later.
        List<ConfigManager.DangweiItem> tiers = new ArrayList<>(cm.dangweiList);
        List<String> rows = new ArrayList<>();
        for (ConfigManager.DangweiItem tier : tiers) {
            rows.add(tier.amount + "元  " + tier.redArch + "红包券  已提现" + tier.count + "次" + (tier.first ? "  新人专享" : ""));
        }
        ListView list = findViewById(R.id.dangwei_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) ->
                BrickGameApi.withdraw(this, TYPE_TIER, tiers.get(position).dangwei, (a, b, c, d, e) -> rebind()));
    }
}
