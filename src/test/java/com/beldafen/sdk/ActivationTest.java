package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppConstants;
import app.util.ConfigStore;

/** Activation and login as a game starts them, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends SdkTestSupport {

    @Test
    public void activationWithoutRiskCheckLogsIn() {
        startServer();
        activate();
        assertEquals("[init finished]", answers.toString());
        assertEquals("stub-daily_draw_ad_id", ConfigStore.getInstance(app).getString("daily_draw_ad_id"));
        assertEquals("stub-ad_appid", ConfigStore.getInstance(app).getString("ad_appid"));
        assertTrue(BeldaFenSDK.getLoginStatus());
        assertTrue(requests("lookrisk").isEmpty());
    }
}
