/*
 * Checks three rules the SDK's jobs rely on: FeatureSwitch turns an ad slot off once its click
 * count reaches its click cap, the AppConstants state checks follow the server's replies and are
 * cleared by an init failure, and HttpRequestTask posts a JSON body and passes the parsed reply to
 * its callback.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.beldafen.brick.HttpRequestTask;
import app.beldafen.config.ConfigManager;
import app.beldafen.feature.FeatureSwitch;
import app.util.AppConstants;

/** The rules that the jobs rest on: ad switches, the SDK's state checks and the transport. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends SdkTestSupport {

    @Test
    public void featureSwitchFollowsClickCaps() {
        ConfigManager cm = ConfigManager.getInstance();
        // Reward video gets a count of 50 without its cap being changed, and the assertion below
        // still expects it to be enabled.
        cm.rewardVideoSlot.clickCount = 50;
        cm.bannerSlot.clickMax = 3;
        cm.bannerSlot.clickCount = 2;
        cm.feedSlot.clickMax = 3;
        // Feed's count equals its cap of 3, which must switch it off, while Banner at 2 of 3 stays
        // on.
        cm.feedSlot.clickCount = 3;
        FeatureSwitch fs = FeatureSwitch.getInstance();
        assertTrue(fs.isEnabled("RewardVideo"));
        assertTrue(fs.isEnabled("Banner"));
        assertFalse(fs.isEnabled("Feed"));
        // The log lists every slot in alphabetical order as name:1 or name:0, including
        // Interstitial and Splash, which were never touched.
        assertEquals("Banner:1,Feed:0,Interstitial:1,RewardVideo:1,Splash:1", fs.buildLog());
    }

    @Test
    public void stateChecksFollowTheReplies() {
        assertFalse(AppConstants.isActivated());
        assertFalse(AppConstants.isLoggedIn());
        assertFalse(AppConstants.hasUserData());
        startServer();
        activate();
        assertTrue(AppConstants.isActivated());
        assertTrue(AppConstants.isLoggedIn());
        assertTrue(AppConstants.hasUserData());
        assertFalse(AppConstants.isWechatBound());
        // An init failure must clear both activation and the SDK's login status.
        AppConstants.handleInitFailure(app);
        assertFalse(AppConstants.isActivated());
        assertFalse(BeldaFenSDK.getLoginStatus());
    }

    @Test
    public void httpRequestTaskRoundTrip() {
        startServer();
        List<JSONObject> replies = new ArrayList<>();
        // run() is called on the test thread, so the reply is already in the list when it returns
        // and no await is needed.
        new HttpRequestTask(server.url() + "/brickgame/step", "{\"step\":\"第1关\"}", replies::add).run();
        assertEquals("第1关", requests("step").get(0).getString("step"));
        assertEquals(1, replies.get(0).getIntValue("status"));
        // The server echoes the posted step back in its "logged" field.
        assertEquals("第1关", replies.get(0).getString("logged"));
    }
}
