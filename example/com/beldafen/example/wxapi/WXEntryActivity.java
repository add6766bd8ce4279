package com.beldafen.example.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.util.WechatAuthManager;

/**
 * The WeChat entry activity a host must give, as {host package}.wxapi.WXEntryActivity (exported
 * in the host's manifest): WeChat starts it with its reply, which it hands to the SDK.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatAuthManager manager = WechatAuthManager.getInstance(this);
        if (manager.api != null) {
            manager.api.handleIntent(getIntent(), manager);
        }
        finish();
    }
}
