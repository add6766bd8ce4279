/*
 * Gives each SDK test a fresh start: before every test it clears the singletons and static fields
 * the SDK keeps, so no state passes between tests, and after every test it stops the GameServer if
 * one was started. Subclasses start the server with startServer, which points BrickGameApi at it,
 * and then call activate, which registers a main activity and runs init until a callback answers.
 * The callbacks record their outcomes as strings in answers, which await polls while it runs the
 * main looper.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.dialog.DialogManager;
import com.beldafen.util.BannerUtil;

import net.adnetwork.sdk.AdNetwork;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import app.alrofen.AlroFenManager;
import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;
import app.beldafen.feature.FeatureSwitch;
import app.beldafen.session.UserSession;
import app.common.callback.InitCallback;
import app.common.callback.LoginCallback;
import app.util.AppConfigCache;
import app.util.ConfigStore;
import app.util.WechatAuthManager;
import stub.gameserver.GameServer;

/**
 * Base of the SDK's tests: a fresh SDK state and a game server stand-in on loopback for each test.
 */
public abstract class SdkTestSupport {
    protected Application app;
    protected GameServer server;
    /**
     * Holds the callbacks' outcomes in arrival order; answer and answered both lock on the test
     * object.
     */
    protected final List<String> answers = new ArrayList<>();

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each singleton is cleared by nulling its instance field, so the next getInstance in a
        // test builds a new one.
        UserSession.instance = null;
        ConfigManager.instance = null;
        FeatureSwitch.instance = null;
        ConfigStore.instance = null;
        ConfigStore.prefs = null;
        WechatAuthManager.instance = null;
        AlroFenManager.instance = null;
        AppConfigCache.instance = null;
        // These BeldaFenSDK statics are set through reflection rather than by plain assignment.
        for (String name : new String[]{"mContext", "mActivity", "adManager", "task"}) {
            setStatic(BeldaFenSDK.class, name, null);
        }
        ((Map<?, ?>) getStatic(BeldaFenSDK.class, "adManagerMap")).clear();
        BeldaFenSDK.gamePropList.clear();
        BeldaFenSDK.bannerAdManager = null;
        BeldaFenSDK.interstitialIdAdManager = null;
        BeldaFenSDK.isShow = false;
        // The automatic level red pack is turned back on, and the ad network is told to complete
        // the next ad.
        BeldaFenSDK.setAutoShowLevelRedPack(true);
        DialogManager.isDialogShowing = false;
        DialogManager.currentActivity = null;
        BannerUtil.bannerView = null;
        AdNetwork.appId = null;
        AdNetwork.setNextOutcome(AdNetwork.Outcome.COMPLETE);
    }

    @After
    public void stopServer() {
        // server is still null when a test never called startServer.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in with its settings file, overridden by key, value pairs. */
    protected GameServer startServer(String... overrides) {
        // Loads the default settings and then applies the overrides in pairs; for example,
        // ("login_type","1") sets login_type to 1, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        Properties settings = GameServer.load("stubs/game-server.properties");
        for (int i = 0; i < overrides.length; i += 2) {
            settings.setProperty(overrides[i], overrides[i + 1]);
        }
        server = new GameServer(settings);
        server.start();
        // Every BrickGameApi call made after this line goes to this server's url.
        BrickGameApi.serverUrl = server.url();
        return server;
    }

    /** An init callback that records what the game is told. */
    protected InitCallback initCallback() {
        return new InitCallback() {
            @Override
            public void onFailed(int code, String msg) {
                answer("failed " + code);
            }

            @Override
            public void onInitFinished() {
                answer("init finished");
            }

            @Override
            public void onInitError(int code, String msg) {
                answer("init error " + code);
            }
        };
    }

    protected LoginCallback loginCallback() {
        return new LoginCallback() {
            @Override
            public void onSuccess() {
                answer("login success");
            }

            @Override
            public void onFailed(int errMsgId) {
                answer("login failed " + errMsgId);
            }
        };
    }

    protected RewardAdCallback rewardCallback() {
        return new RewardAdCallback() {
            @Override
            public void onSuccess() {
                answer("reward success");
            }

            @Override
            public void onFailed(int code) {
                answer("reward failed " + code);
            }
        };
    }

    protected synchronized void answer(String text) {
        answers.add(text);
    }

    protected synchronized boolean answered(String text) {
        return answers.contains(text);
    }

    /** Activates as a game does (which logs in and loads the player's data), and waits for the outcome. */
    protected void activate() {
        BeldaFenSDK.setMainActivity(app, Activity.class);
        BeldaFenSDK.init(app, initCallback());
        // Returns as soon as any callback has answered, whether it reported success or failure, so
        // callers assert the outcome themselves.
        await(() -> !answers.isEmpty());
    }

    protected Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void await(Callable<Boolean> condition) {
        // The condition is checked before each idle and sleep, and a final idle runs any work that
        // the step which met the condition posted.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The requests the stand-in received on a path. */
    protected List<JSONObject> requests(String path) {
        List<JSONObject> found = new ArrayList<>();
        // The log is locked while it is read, because the server's threads may be adding to it.
        synchronized (server.log) {
            for (JSONObject r : server.log) {
                // Paths are given without their "/brickgame/" prefix, so "step" matches
                // "/brickgame/step".
                if (("/brickgame/" + path).equals(r.getString("path"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    protected Intent nextStartedActivity() {
        // Removes the intent from the shadow's queue, or returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, so private statics can be
        // reached but inherited fields cannot.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
