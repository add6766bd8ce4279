/*
 * Drives activation and login through SdkTestSupport. startServer takes key/value options that
 * shape the server's replies, and activate starts activation. answers collects what the game's
 * callbacks heard as strings like "[init finished]". requests(name) lists the bodies the server
 * received under that name. Each test checks those answers, the stored config, the login status
 * and which requests went out.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.beldafen.brick.BrickGameApi;
import app.beldafen.brick.InitResponseHandler;
import app.beldafen.session.UserSession;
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
        // Without the against_type option, no risk check request is sent.
        assertTrue(requests("lookrisk").isEmpty());
    }

    @Test
    public void riskCheckRunsBeforeLogin() {
        // With against_type 1, activation sends lookrisk first. Its deviceToken begins with the
        // stored a_li_app_key value, and a single login follows.
        startServer("against_type", "1");
        activate();
        assertEquals("[init finished]", answers.toString());
        assertTrue(requests("lookrisk").get(0).getString("deviceToken").startsWith("stub-a_li_app_key."));
        assertEquals(1, requests("login").size());
        assertTrue(BeldaFenSDK.getLoginStatus());
    }

    @Test
    public void failedActivationsReportTheirCodes() {
        // A high_risk reply stops activation with 100205 before any login request.
        startServer("against_type", "1", "high_risk", "true");
        activate();
        assertEquals("[init error 100205]", answers.toString());
        assertTrue(requests("login").isEmpty());
        assertFalse(BeldaFenSDK.getLoginStatus());

        server.stop();
        answers.clear();
        // A package on the refused list gets 100004.
        startServer("refused_packages", app.getPackageName());
        activate();
        assertEquals("[init error 100004]", answers.toString());

        server.stop();
        answers.clear();
        // With the server stopped the request fails, and the game hears 100005.
        activate();
        assertEquals("[init error 100005]", answers.toString());
    }

    @Test
    public void activationRepliesLackingFieldsStillAnswerTheGame() {
        startServer();
        BeldaFenSDK.setMainActivity(app, android.app.Activity.class);
        // A status 0 reply without other fields is answered with 100004 at once.
        new InitResponseHandler(app, initCallback()).onResponse(JSONObject.parseObject("{\"status\":0}"));
        assertEquals("[init error 100004]", answers.toString());
        answers.clear();
        // Status 1 without fields still finishes, but later, hence the await.
        new InitResponseHandler(app, initCallback()).onResponse(JSONObject.parseObject("{\"status\":1}"));
        await(() -> !answers.isEmpty());
        assertEquals("[init finished]", answers.toString());
    }

    @Test
    public void nullApplicationFailsWith100002() {
        BeldaFenSDK.setMainActivity(app, android.app.Activity.class);
        // A null application is rejected at once with 100002.
        BeldaFenSDK.init(null, initCallback());
        assertEquals("[failed 100002]", answers.toString());
    }

    @Test
    public void loginAnswersFromTheSessionState() {
        startServer();
        BeldaFenSDK.setMainActivity(app, android.app.Activity.class);
        // Before activation there is no session, so login fails with 100001.
        BeldaFenSDK.login(loginCallback());
        assertEquals("[login failed 100001]", answers.toString());

        answers.clear();
        activate();
        answers.clear();
        BeldaFenSDK.login(loginCallback());
        assertEquals("[login success]", answers.toString());
        // Only activation's own login request exists: neither login call here sent one.
        assertEquals(1, requests("login").size());
    }

    @Test
    public void refusedLoginGives100102() {
        startServer();
        activate();
        // An unknown token makes the server refuse the login, reported as 100102, and the login
        // status turns false.
        UserSession.getInstance().token = "unknown";
        answers.clear();
        BrickGameApi.login(app, loginCallback());
        await(() -> !answers.isEmpty());
        assertEquals("[login failed 100102]", answers.toString());
        assertFalse(BeldaFenSDK.getLoginStatus());
    }
}
