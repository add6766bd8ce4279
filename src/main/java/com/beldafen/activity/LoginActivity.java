package com.beldafen.activity;

import android.app.Activity;
import android.os.Bundle;

import com.beldafen.R;

import app.alrofen.BindWeChatClickListener;

/**
 * The WeChat login screen that login() opens for login type "1". Its button sends the WeChat auth
 * request; WechatAuthManager takes the reply, logs in and brings the game back over this screen.
 */
public class LoginActivity extends Activity {

    /** The outcome of activation, as the init handlers report it. */
    public interface InitResultListener {
        void onInitFinished();

        void onInitError(int code, String msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.wechat_login_button).setOnClickListener(new BindWeChatClickListener(this));
    }
}
