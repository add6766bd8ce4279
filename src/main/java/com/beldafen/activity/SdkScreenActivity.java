package com.beldafen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

import app.beldafen.config.ConfigManager;

/**
 * One of the SDK's screens: its layout, filled from the player's data, and a close button. The SDK
 * raised isShow before opening it, so leaving it resets the SDK.
 */
public abstract class SdkScreenActivity extends Activity {
    protected abstract int layoutId();

    /** Fills the views from the player's data; called again once the data is reloaded. */
    protected abstract void bind(ConfigManager cm);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        findViewById(R.id.screen_close).setOnClickListener(v -> finish());
        bind(ConfigManager.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BeldaFenSDK.reset();
    }

    protected void setText(int id, Object text) {
        ((TextView) findViewById(id)).setText(String.valueOf(text));
    }

    protected void rebind() {
        runOnUiThread(() -> bind(ConfigManager.getInstance()));
    }
}
