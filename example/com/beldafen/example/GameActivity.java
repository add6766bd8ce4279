/*
 * Builds a scrolling column of buttons, each tagged with its label, whose clicks call BeldaFenSDK
 * jobs. It then registers GameActivity as the SDK's main activity and starts init. Loading the
 * reward ad, showing the overlay and starting the red packet timer wait for onInitFinished and run
 * on the UI thread. Each callback and the balances button report through answer, which prints the
 * text and appends it to answers for ExampleHostRun to poll.
 */
package com.beldafen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.beldafen.sdk.BeldaFenSDK;
import com.beldafen.sdk.RewardAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.alrofen.AlroFenManager;
import app.common.callback.InitCallback;
import app.common.callback.LoginCallback;

/**
 * A game's activity doing the host's part: it starts the SDK, and once activation is done loads
 * the reward ads, shows the overlay and starts the red packet timer. Its buttons call the SDK's
 * jobs; every answer the game gets is printed (and kept in answers).
 */
public class GameActivity extends Activity {
    /**
     * Callbacks append to this while the host run's test thread reads it; the synchronized wrapper
     * guards the single add and contains calls.
     */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        button(column, "login", () -> BeldaFenSDK.login(new LoginCallback() {
            @Override
            public void onSuccess() {
                answer("login success");
            }

            @Override
            public void onFailed(int errMsgId) {
                answer("login failed " + errMsgId);
            }
        }));
        // The answer text begins with "reward " on success and on failure; ExampleHostRun waits
        // for that prefix.
        button(column, "reward video", () -> BeldaFenSDK.showRewardAd(this, 1, new RewardAdCallback() {
            @Override
            public void onSuccess() {
                answer("reward success");
            }

            @Override
            public void onFailed(int code) {
                answer("reward failed " + code);
            }
        }));
        button(column, "wallet", BeldaFenSDK::wallet);
        button(column, "level red packet", BeldaFenSDK::levelRedPack);
        button(column, "piggy bank", BeldaFenSDK::piggyBank);
        button(column, "daily cash", BeldaFenSDK::dailyCash);
        button(column, "invite", BeldaFenSDK::invite);
        button(column, "lucky draw", BeldaFenSDK::luckyDraw);
        button(column, "daily task", BeldaFenSDK::dailyTask);
        button(column, "cash out", BeldaFenSDK::cashOut);
        button(column, "cash video", () -> BeldaFenSDK.cashVideo(this));
        button(column, "show banner", () -> BeldaFenSDK.showBanner(this));
        button(column, "dismiss banner", BeldaFenSDK::dismissBanner);
        // The three balances are read at click time, so they show whatever the SDK holds then.
        button(column, "balances", () -> answer("balances: wallet " + BeldaFenSDK.getWalletCount()
                + ", red packets " + BeldaFenSDK.getCurrentCashPoint() + ", piggy bank " + BeldaFenSDK.getBankPoint()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);

        // Registered before init, so the main activity class is already set when activation
        // starts.
        BeldaFenSDK.setMainActivity(getApplicationContext(), GameActivity.class);
        BeldaFenSDK.init(getApplication(), new InitCallback() {
            @Override
            public void onInitFinished() {
                answer("init finished");
                // The SDK may call onInitFinished off the UI thread. Loading the ad, attaching the
                // overlay and starting the timer are moved onto it; if the call is already on the
                // UI thread, runOnUiThread runs them at once.
                runOnUiThread(() -> {
                    BeldaFenSDK.loadRewardAd(GameActivity.this);
                    AlroFenManager.getInstance().show(GameActivity.this);
                    BeldaFenSDK.startTimer();
                });
            }

            @Override
            public void onInitError(int code, String msg) {
                answer("init error " + code + " " + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer("init failed " + code + " " + msg);
            }
        });
    }

    private void button(LinearLayout column, String label, Runnable job) {
        Button button = new Button(this);
        button.setText(label);
        // The tag is the lookup key that ExampleHostRun.click uses.
        button.setTag(label);
        button.setOnClickListener(v -> job.run());
        column.addView(button);
    }

    private void answer(String text) {
        answers.add(text);
        System.out.println("game: " + text);
    }
}
