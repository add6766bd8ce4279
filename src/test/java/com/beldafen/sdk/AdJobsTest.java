/*
 * Exercises the SDK's ad paths on a game activity. After activate and loadRewardAd, it checks
 * which slots preload, what showRewardAd answers for each ending and cap, and which ad id or
 * negative code reaches the fill request. It also covers the cash video dialog and what closing it
 * restores, and where the banner is placed. Helpers read the SDK's private static fields through
 * getStatic and wait on answers and requests with await. settle puts the shared random source back
 * after each test.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.util.BannerUtil;

import net.adnetwork.sdk.AdNetwork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.alrofen.AlroFenManager;
import app.beldafen.brick.BrickGameApi;
import app.beldafen.config.ConfigManager;
import app.util.RandomSource;
import core.game.sdk.ad.RewardAdManager;

/** The ad jobs as a game calls them: preloading, reward videos and their caps, the cash video, the banner. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest extends SdkTestSupport {
    /**
     * Kept so a test that swaps RandomSource.random can have it restored in settle.
     */
    private final Random sharedRandom = RandomSource.random;
    private Activity activity;

    /** Lets the requests in flight finish, so none reaches the next test's state. */
    @After
    public void settle() {
        // Waits until BrickGameApi's executor has no task running or queued.
        await(() -> BrickGameApi.executor.getActiveCount() == 0 && BrickGameApi.executor.getQueue().isEmpty());
        RandomSource.random = sharedRandom;
    }

    /** Activates and preloads on the game's activity. */
    private void preload() {
        activate();
        activity = gameActivity();
        BeldaFenSDK.loadRewardAd(activity);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RewardAdManager> managers() throws Exception {
        // adManagerMap is keyed by ad id, as the preload test's key set shows.
        return (Map<String, RewardAdManager>) getStatic(BeldaFenSDK.class, "adManagerMap");
    }

    /** Fills the shown ads again, as getAdManager does for a picked one that is not ready. */
    private static void reloadAll() throws Exception {
        for (RewardAdManager m : managers().values()) {
            // Each load makes a new RewardVideoAd, so a slot used by an earlier show is ready
            // again.
            m.load();
        }
    }

    /** The game's answer to one call; the SDK must be free again afterwards. */
    private String answerTo(Runnable call) {
        answers.clear();
        call.run();
        await(() -> !answers.isEmpty());
        // Checks that the SDK cleared isShow once the game had its answer.
        assertFalse(BeldaFenSDK.isShow);
        return answers.get(0);
    }

    private String show(Activity on) {
        // rewardCallback records strings such as "reward success" or "reward failed 10".
        return answerTo(() -> BeldaFenSDK.showRewardAd(on, 1, rewardCallback()));
    }

    /** The n-th ad id reported to /brickgame/fill, once it has arrived. */
    private String fill(int n) {
        // Fill requests arrive later, so it waits for at least n; the body's adId holds either a
        // real ad id or a negative code.
        await(() -> requests("fill").size() >= n);
        return requests("fill").get(n - 1).getString("adId");
    }

    /** The first dialog shown after the first {@code skip} ones that holds the view, once shown. */
    private static Dialog dialogWith(int id, int skip) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Starts at skip so dialogs shown before the action under test are ignored, and stops
            // at the first dialog that holds the view.
            for (int i = skip; i < shown.size() && found[0] == null; i++) {
                found[0] = shown.get(i).findViewById(id) != null ? shown.get(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void loadRewardAdPreloadsEverySlotAndShowsTheFirstLoginBonus() throws Exception {
        // first_login_red_arch 7 makes the first-login red packet dialog show 7.
        startServer("first_login_red_arch", "7");
        preload();
        // Six slots: the four configured ad ids and the two game_props ids, each loaded and ready.
        assertEquals(new HashSet<>(Arrays.asList("stub-daily_cash_ad_id", "stub-daily_draw_ad_id", "stub-level_ad_id",
                "stub-cash_out_ad_id", "stub-game_props-1", "stub-game_props-2")), managers().keySet());
        for (RewardAdManager m : managers().values()) {
            assertTrue(m.adId, m.loaded && m.rewardAd.isReady());
        }
        // The interstitial and the banner load during the preload as well.
        assertTrue(BeldaFenSDK.interstitialIdAdManager.loaded);
        assertTrue(BeldaFenSDK.bannerAdManager.loaded);
        assertEquals("7", text(dialogWith(R.id.redPacketNum, 0), R.id.redPacketNum));
    }

    @Test
    public void verifiedVideoSubmitsItsEcpmAndSucceeds() throws Exception {
        startServer();
        preload();
        assertEquals("reward success", show(activity));
        // The ecpm submit can arrive after the answer, so it is awaited.
        await(() -> requests("game_task").size() == 1);
        JSONObject task = requests("game_task").get(0);
        assertEquals("20", task.getString("type"));
        // The submit's adid equals the first fill's ad id and names a preloaded slot, and its ECPM
        // is above zero.
        assertEquals(fill(1), task.getString("adid"));
        assertTrue(managers().containsKey(task.getString("adid")));
        assertTrue(Double.parseDouble(task.getString("ECPM")) > 0);
    }

    @Test
    public void unrewardedEndingsFailWithTheirCodesAndSubmitNoEcpm() throws Exception {
        startServer();
        preload();
        List<String> got = new ArrayList<>();
        for (AdNetwork.Outcome end : new AdNetwork.Outcome[]{AdNetwork.Outcome.CLOSE_EARLY,
                AdNetwork.Outcome.SHOW_FAIL, AdNetwork.Outcome.VIDEO_ERROR}) {
            // Each ending gets a fresh load, then the network is told how the next show ends.
            reloadAll();
            AdNetwork.setNextOutcome(end);
            got.add(show(activity));
        }
        // Closing early gives 10, a show failure 11, a video error 15.
        assertEquals("[reward failed 10, reward failed 11, reward failed 15]", got.toString());
        await(() -> requests("game_task").size() == 3);
        for (JSONObject task : requests("game_task")) {
            // Without a reward no ecpm is reported: every submit carries ECPM 0.
            assertEquals("0", task.getString("ECPM"));
        }
    }

    @Test
    public void anotherActivityGets12AndNothingPreloadedGets13() throws Exception {
        startServer();
        activity = gameActivity();
        BeldaFenSDK.setMainActivity(app, Activity.class);
        BeldaFenSDK.loadRewardAd(activity); // before activation: no ad ids yet
        activate();
        // An activity other than the one loadRewardAd was given answers 12.
        assertEquals("reward failed 12", show(gameActivity()));
        // On that activity nothing was loaded, so 13 follows and fill gets -6.
        assertEquals("reward failed 13", show(activity));
        assertEquals("-6", fill(1));
        assertEquals(6, managers().size()); // the refused call started the preloading
    }

    @Test
    public void capsRefuseTheAd() {
        startServer("rewardVideoIsShow", "false");
        preload();
        ConfigManager.AdConfig data = ConfigManager.getInstance().userData;
        // Each cap is tripped in turn, and each refusal sends its own code to fill: the daily
        // count at its max gives -3, rewardVideoIsShow false gives -4, and an ecpm sum at its max
        // gives -5.
        data.dayUserCatvCount = data.maxAdcount;
        assertEquals("reward failed 13", show(activity));
        assertEquals("-3", fill(1));
        data.dayUserCatvCount = 0;
        assertEquals("reward failed 13", show(activity));
        assertEquals("-4", fill(2));
        data.rewardVideoIsShow = true;
        data.userSumEcpm = 2.5;
        data.maxEcpm = 2.5;
        assertEquals("reward failed 13", show(activity));
        assertEquals("-5", fill(3));
        // The latest toast tells the player the day's ads are used up.
        assertEquals("今日广告已看完，请明日再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedAdNotReadyIsReloadedForTheNextCall() throws Exception {
        // Replaces the shared random source; settle restores it.
        RandomSource.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0; // the same ad is picked every time
            }
        };
        startServer();
        activate();
        activity = gameActivity();
        String appId = AdNetwork.appId;
        AdNetwork.appId = null; // the network fills nothing for this preload
        BeldaFenSDK.loadRewardAd(activity);
        // The app id is restored right away, so later loads fill again.
        AdNetwork.appId = appId;
        // The picked slot is not ready: the game gets 13, fill gets -2, and the slot reloads for
        // the next call.
        assertEquals("reward failed 13", show(activity));
        assertEquals("-2", fill(1));
        assertEquals("reward success", show(activity));
        String picked = fill(2);
        // After one success the same slot is refused with -1 at fill, and the call after that
        // succeeds with the same ad id.
        assertEquals("reward failed 13", show(activity));
        assertEquals("-1", fill(3));
        assertEquals("reward success", show(activity));
        assertEquals(picked, fill(4));
    }

    @Test
    public void cashVideoShowsTheServersAmountsAndItsCloseResumesTheAds() throws Exception {
        startServer();
        preload();
        AlroFenManager overlay = AlroFenManager.getInstance();
        // The overlay, a shown banner, and a paused banner and interstitial set up what closing
        // the cash video must restore.
        overlay.show(activity);
        BeldaFenSDK.showBanner(activity);
        View oldBanner = BannerUtil.bannerView;
        int redBefore = ConfigManager.getInstance().userData.redArch;
        BeldaFenSDK.bannerAdManager.paused = true;
        BeldaFenSDK.interstitialIdAdManager.paused = true;

        int dialogs = ShadowDialog.getShownDialogs().size();
        BeldaFenSDK.cashVideo(activity);
        // The end dialog is looked for only among dialogs shown after this call.
        Dialog end = dialogWith(R.id.getCashText, dialogs);
        // The cash video's submit has type 8.
        assertEquals("8", requests("game_task").get(0).getString("type"));
        int red = ConfigManager.getInstance().userData.redArch;
        // The end dialog shows the server's amounts; the red packet gain is the change in redArch
        // since before the video.
        assertEquals("+ 1现金券", text(end, R.id.getCashText));
        assertEquals("余额: 1，满3000即可提现", text(end, R.id.remainingBalanceText));
        assertEquals("+ " + (red - redBefore) + "红包券", text(end, R.id.getMoneyText));
        assertEquals("余额: " + red + "，满0.3元即可提现", text(end, R.id.red_packet_remaining_text));
        // The overlay's red packet count catches up with redArch later, so it is awaited.
        await(() -> overlay.redArchCount.getText().toString().equals(String.valueOf(red)));

        // Clicks the first close button that is visible.
        for (int id : new int[]{R.id.redPackageLotteryClose, R.id.getMoneyClose, R.id.lotteryClose}) {
            if (end.findViewById(id).getVisibility() == View.VISIBLE) {
                end.findViewById(id).performClick();
                break;
            }
        }
        // Idling the main looper runs the posted close work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(end.isShowing());
        // Closing resumes both ad slots and refreshes the banner: a new view takes the old one's
        // place in the content view.
        assertFalse(BeldaFenSDK.bannerAdManager.paused || BeldaFenSDK.interstitialIdAdManager.paused);
        View banner = BeldaFenSDK.bannerAdManager.bannerView();
        assertNotSame(oldBanner, banner);
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        assertFalse(BeldaFenSDK.isShow);
        BeldaFenSDK.dismissBanner(); // the refreshed banner goes too
        assertNull(banner.getParent());

        reloadAll();
        dialogs = ShadowDialog.getShownDialogs().size();
        BeldaFenSDK.cashVideo(activity);
        // Backing out of the end dialog must also free the SDK.
        dialogWith(R.id.getCashText, dialogs).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BeldaFenSDK.isShow);
    }

    @Test
    public void showBannerAddsTheBannerAndDismissBannerRemovesIt() {
        startServer();
        preload();
        BeldaFenSDK.showBanner(activity);
        View banner = BeldaFenSDK.bannerAdManager.bannerView();
        // showBanner puts the banner straight into the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        BeldaFenSDK.dismissBanner();
        assertNull(banner.getParent());
    }

    @Test
    public void overlappingEcpmSubmitsLeaveNoWaitDialogOpen() {
        startServer();
        preload();
        // Two submits run at the same time; the wait ends only when both have arrived and no
        // ProgressDialog is still showing.
        BrickGameApi.submitEcpm(activity, null, new JSONObject());
        BrickGameApi.submitEcpm(activity, null, new JSONObject());
        await(() -> requests("game_task").size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void deprecatedRewardAdCallsKeepTheirOwnPaths() throws Exception {
        startServer();
        preload();
        // The type "1" overload keeps its slot in the separate adManager field, loaded here with
        // the second game_props id.
        BeldaFenSDK.loadRewardAd(activity, "1");
        RewardAdManager prop = (RewardAdManager) getStatic(BeldaFenSDK.class, "adManager");
        assertEquals("stub-game_props-2", prop.adId);
        assertTrue(prop.loaded);
        Runnable call = () -> BeldaFenSDK.showRewardAd(activity, rewardCallback());
        assertEquals("reward success", answerTo(call));
        reloadAll();
        AdNetwork.setNextOutcome(AdNetwork.Outcome.VIDEO_ERROR);
        assertEquals("reward failed 10", answerTo(call)); // a video error counts as closed early here
        // The old call also answers 12 on a different activity.
        assertEquals("reward failed 12", answerTo(() -> BeldaFenSDK.showRewardAd(gameActivity(), rewardCallback())));
        // Past the daily cap the old call reports -3 to fill and still clears isShow.
        ConfigManager.getInstance().userData.dayUserCatvCount = 99;
        answers.clear();
        call.run();
        assertEquals("-3", fill(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty()); // no ad: the game hears nothing
        assertFalse(BeldaFenSDK.isShow);
    }
}
