/*
 * Checks the SDK's balance getters and BrickGameApi's calls against the GameServer, waiting for
 * each asynchronous callback with await and reading the requests that the server logged by path.
 * The last test replaces the server with a fixed HttpServer to check how loadUserData merges a
 * partial reply into ConfigManager.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;
import stub.gameserver.GameServer;

/** The balances and the server calls, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends SdkTestSupport {

    @Test
    public void balancesFollowTheSessionAndUserData() {
        // Before activation, both balance getters return -3.
        assertEquals(-3, BeldaFenSDK.getBankPoint());
        assertEquals("-3", BeldaFenSDK.getWalletCount());
        startServer("first_login_red_arch", "120");
        activate();
        // The first-login amount of 120 set on the server becomes the current cash point.
        assertEquals(120, BeldaFenSDK.getCurrentCashPoint());
        assertEquals(0, BeldaFenSDK.getBankPoint());
        assertEquals("0.0", BeldaFenSDK.getWalletCount());

        // With ConfigManager dropped, the cash point must read 0 at once, one new userdata request
        // must follow, and after it lands the 120 returns.
        ConfigManager.instance = null;
        int fetches = requests("userdata").size();
        assertEquals(0, BeldaFenSDK.getCurrentCashPoint());
        await(() -> ConfigManager.getInstance().userData.loginType != null);
        assertEquals(fetches + 1, requests("userdata").size());
        assertEquals(120, BeldaFenSDK.getCurrentCashPoint());
    }

    @Test
    public void withdrawPaysOnlyWithinTheBalance() {
        startServer();
        activate();
        List<String> results = new ArrayList<>();
        // Withdrawing with an empty wallet still calls back once, along with a balance too low
        // toast.
        BrickGameApi.withdraw(app, "1", "1", (a, b, c, d, e) -> results.add("done"));
        await(() -> results.size() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("balance too low"));

        JSONObject ecpm = new JSONObject();
        ecpm.put("ECPM", "100");
        // An ECPM of 100 must credit 1.0, which arrives as the callback's first argument.
        BrickGameApi.submitEcpm(app, (a, b, c, d, e) -> results.add("credited " + a), ecpm);
        await(() -> results.size() == 2);
        assertEquals("credited 1.0", results.get(1));
        BrickGameApi.withdraw(app, "1", "1", (a, b, c, d, e) -> results.add("done"));
        await(() -> results.size() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("succeeded"));
        // After the successful withdrawal the wallet holds 0.7 and one withdrawal is listed.
        assertEquals(0.7f, ConfigManager.getInstance().userData.walletCount, 0.001f);
        assertEquals(1, ConfigManager.getInstance().withdrawList.size());
    }

    @Test
    public void reportsReachTheServer() {
        startServer();
        activate();
        List<Integer> redArch = Collections.synchronizedList(new ArrayList<>());
        // Source "1" must come back as 50 and source "9" as -1, both through the callback's third
        // argument.
        BrickGameApi.submitRedPacketSource(app, "1", (a, b, c, d, e) -> redArch.add(c));
        BrickGameApi.submitRedPacketSource(app, "9", (a, b, c, d, e) -> redArch.add(c));
        BrickGameApi.reportStep(app, "level-3");
        BrickGameApi.reportFill(app, "ad-7");
        // uploadGameLog must reach the server as two gamelog requests, and the first request's sec
        // field must contain the package name.
        BrickGameApi.uploadGameLog();
        BrickGameApi.uploadCer("cer-data");
        await(() -> redArch.size() == 2 && requests("step").size() == 1 && requests("fill").size() == 1
                && requests("gamelog").size() == 2 && requests("cer").size() == 1);
        assertTrue(redArch.contains(50));
        assertTrue(redArch.contains(-1));
        assertEquals("level-3", requests("step").get(0).getString("step"));
        assertEquals("ad-7", requests("fill").get(0).getString("adId"));
        assertTrue(requests("gamelog").get(0).getString("sec").contains(app.getPackageName()));
        assertEquals("cer-data", requests("cer").get(0).getString("cer"));
    }

    @Test
    public void userDataKeepsWhatAReplyLacks() throws Exception {
        // The reply carries no lottery data, a Popup slot that the test never reads, a Banner slot
        // with a cap and a count, and two dw_data items.
        JSONObject reply = JSONObject.parseObject("{\"status\":1,"
                + "\"config\":[{\"adv_type\":\"Popup\",\"click_max\":9},{\"adv_type\":\"Banner\",\"click_max\":5,\"click_count\":2}],"
                + "\"dw_data\":[{\"amount\":\"0.3\",\"count\":\"1\",\"dangwei\":\"1\"},{\"amount\":\"1\",\"count\":\"2\",\"dangwei\":\"2\"}]}");
        // The body is encoded with GameServer.encode, the same encoding the SDK reads from the
        // regular server.
        byte[] body = GameServer.encode(reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
        // Port 0 takes any free loopback port, and the handler sends the same body for every path.
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixed.start();
        try {
            BrickGameApi.serverUrl = "http://127.0.0.1:" + fixed.getAddress().getPort();
            ConfigManager cm = ConfigManager.getInstance();
            // These values are set before the load and are absent from the reply: a draw count of
            // 7 and one dangwei item flagged first.
            cm.lottery.drawCount = 7;
            cm.dangweiList.add(cm.new DangweiItem());
            cm.dangweiList.get(0).first = true;
            List<String> done = new ArrayList<>();
            BrickGameApi.loadUserData(app, (a, b, c, d, e) -> done.add("loaded"));
            await(() -> !done.isEmpty());
            assertEquals(7, cm.lottery.drawCount);
            assertEquals(5, cm.bannerSlot.clickMax);
            assertEquals(2, cm.bannerSlot.clickCount);
            // The two dw_data items must fill redPacketList, and dangweiList must end with 2
            // items, the first keeping its first flag and the second having it false.
            assertEquals(2, cm.redPacketList.size());
            assertEquals(2, cm.dangweiList.size());
            assertTrue(cm.dangweiList.get(0).first);
            assertEquals(false, cm.dangweiList.get(1).first);
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            fixed.stop(0);
        }
    }
}
