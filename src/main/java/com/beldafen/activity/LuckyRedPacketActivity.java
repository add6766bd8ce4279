package com.beldafen.activity;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;

import app.beldafen.config.ConfigManager;

/** The lucky red packet: a video for a red packet. Closing the draw-end dialog finishes it. */
public class LuckyRedPacketActivity extends SdkScreenActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_lucky_red_packet;
    }

    @Override
    protected void bind(ConfigManager cm) {
        findViewById(R.id.screen_action).setOnClickListener(v -> DialogManager.createCashVideoDialog(this));
    }
}
