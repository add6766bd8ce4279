/*
 * Drives the SDK's entry points as a game would call them and checks what appears: activities
 * started through the Robolectric application shadow, dialogs found through ShadowDialog, and the
 * overlay view added to the game activity's content. Most tests start the GameServer with setting
 * overrides and activate first. Helpers at the bottom take started intents off the queue, find the
 * newest showing dialog that holds a given view, and collect the visible text of a view tree.
 * BeldaFenSDK.isShow is checked throughout, and the tests expect it to be true while an SDK dialog
 * is up and false again once it closes.
 */
package com.beldafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldafen.R;
import com.beldafen.activity.EveryDayGetMoneyActivity;
import com.beldafen.activity.EveryDayLotteryActivity;
import com.beldafen.activity.EveryDayTaskActivity;
import com.beldafen.activity.LoginActivity;
import com.beldafen.activity.LuckyRedPacketActivity;
import com.beldafen.activity.MyWalletActivity;
import com.beldafen.activity.RedPacketDepositActivity;
import com.beldafen.activity.SharePosterActivity;
import com.beldafen.activity.WithdrawRedPacketActivity;
import com.beldafen.dialog.DialogManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimerTask;

import app.alrofen.AlroFenManager;
import app.beldafen.config.ConfigManager;
import app.beldafen.session.UserSession;
import app.util.WechatAuthManager;
import lib.core.adapter.InvitationAdapter;

/** The SDK's screens, dialogs, overlay, WeChat login and timer, as a game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SdkTestSupport {

    /**
     * Pairs an SDK entry point with the activity it should start and a text that screen must show.
     */
    private record Screen(Runnable call, Class<? extends Activity> cls, String shows) {
    }

    @Test
    public void eachScreenOpensAloneShowsThePlayersDataAndClosingLetsTheNextOpen() {
        // The overrides give the player 7 draws and a video goal of 12, which the lucky draw and
        // daily task screens must show.
        wechatLogin("draw_count", "7", "watch_video_total", "12"); // bound, so invite() opens the poster
        // The expected invite code is the prefix INV followed by the session's user id.
        String code = "INV" + UserSession.getInstance().userId;
        Screen[] screens = {
                new Screen(BeldaFenSDK::wallet, MyWalletActivity.class, "余额: 0.0元"),
                new Screen(BeldaFenSDK::levelRedPack, LuckyRedPacketActivity.class, "看视频领红包"),
                new Screen(BeldaFenSDK::piggyBank, RedPacketDepositActivity.class, "5.00元  5000红包券"),
                new Screen(BeldaFenSDK::dailyCash, EveryDayGetMoneyActivity.class, "5.00元  0"),
                new Screen(BeldaFenSDK::invite, SharePosterActivity.class, "邀请码: " + code),
                new Screen(BeldaFenSDK::luckyDraw, EveryDayLotteryActivity.class, "剩余抽奖次数: 7"),
                new Screen(BeldaFenSDK::dailyTask, EveryDayTaskActivity.class, "观看视频: 0/12"),
                new Screen(BeldaFenSDK::cashOut, WithdrawRedPacketActivity.class, "0.30元  300红包券  已提现0次  新人专享"),
        };
        // For each screen, the test opens it and then calls every entry point again while it is
        // up; none of those calls may start an activity. It then closes the screen through its
        // close button and destroys it before trying the next one.
        for (Screen s : screens) {
            s.call.run();
            // opened consumes the started intent, so nextStartedActivity below sees only intents
            // started by the inner loop.
            Intent intent = opened(s.cls);
            // setup takes the activity through create, start and resume using the SDK's own
            // intent, so the screen reads the extras the SDK passed.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(s.cls, intent).setup();
            for (Screen other : screens) {
                other.call.run();
            }
            assertNull(s.cls.getSimpleName() + " let another screen open", nextStartedActivity());
            String shown = texts(screen.get().getWindow().getDecorView());
            assertTrue(s.cls.getSimpleName() + " shows " + shown, shown.contains(s.shows));
            screen.get().findViewById(R.id.screen_close).performClick();
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
        }
        // After all eight screens have been closed, one more call must still open a screen.
        BeldaFenSDK.wallet();
        opened(MyWalletActivity.class);
    }

    @Test
    public void inviteOfAnUnboundPlayerOpensTheBindDialogOnce() {
        // The first-login amount is set to 0 here, while the red packet dialog test uses 123 to
        // get that dialog from loadRewardAd.
        startServer("first_login_red_arch", "0");
        activate();
        BeldaFenSDK.loadRewardAd(gameActivity());
        BeldaFenSDK.invite();
        Dialog bind = dialogWith(R.id.bind_wechat_button);
        // A second invite while the bind dialog is up must neither add another bind dialog nor
        // start an activity.
        BeldaFenSDK.invite();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.bind_wechat_button) != null).count());
        assertNull(nextStartedActivity());
        bind.findViewById(R.id.bind_wechat_close).performClick();
        // The main looper is run before the checks, so any work the close click posted has already
        // happened.
        idle();
        assertFalse(bind.isShowing());
        assertFalse(BeldaFenSDK.isShow);
    }

    @Test
    public void inviteOfABoundPlayerWithoutWechatIdsLeavesTheSdkFree() {
        wechatLogin();
        // With both WeChat ids blank, invite must open nothing and isShow must stay false, so
        // later calls are not blocked.
        UserSession.getInstance().openId = "";
        ConfigManager.getInstance().userData.wechatUnionId = "";
        BeldaFenSDK.invite();
        assertNull(nextStartedActivity());
        assertFalse(BeldaFenSDK.isShow);
    }

    @Test
    public void wechatLoginOpensTheLoginScreenAndLogsInWithWechatsCode() {
        startServer("login_type", "1");
        activate();
        // With login type 1, activation reports only init finished and does not log in, so the
        // login status stays false until the WeChat code arrives.
        assertEquals("[init finished]", answers.toString());
        assertFalse(BeldaFenSDK.getLoginStatus());
        BeldaFenSDK.login(loginCallback());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, opened(LoginActivity.class)).setup().get();
        assertTrue(screen.findViewById(R.id.wechat_login_button).isShown());

        // The auth reply is passed straight to WechatAuthManager as the host's WeChat entry would
        // pass it, and the last login request must carry its code.
        WechatAuthManager.getInstance(app).onResp(authReply("wx-code"));
        await(() -> answered("login success"));
        assertTrue(BeldaFenSDK.getLoginStatus());
        List<JSONObject> logins = requests("login");
        assertEquals("wx-code", logins.get(logins.size() - 1).getString("code"));
        assertEquals("1", ConfigManager.getInstance().userData.loginType);
        // A successful login starts one more activity, and only its class is checked, which
        // matches the main activity class that activate registers.
        opened(Activity.class);
    }

    @Test
    public void overlayShowsOnceWithTheCountsFoldsRefreshesAndGoes() {
        // 123 is the first-login amount, and the overlay's red arch count must show it.
        startServer("first_login_red_arch", "123");
        activate();
        Activity game = gameActivity();
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        AlroFenManager overlay = AlroFenManager.getInstance();
        // show is called twice with the looper run after each call, and the child count check
        // proves the second call added no view.
        overlay.show(game);
        idle();
        overlay.show(game);
        idle();
        assertEquals(before + 1, content.getChildCount());
        // The overlay is the child at index before, which is the first slot after the game's own
        // children.
        View view = content.getChildAt(before);
        assertEquals("123", text(view, R.id.red_arch_count));
        assertEquals("0", text(view, R.id.cash_arch_count));
        assertEquals(UserSession.getInstance().userId, text(view, R.id.user_id));

        View bar = view.findViewById(R.id.head_banner_ll);
        // The unfold button toggles the head banner bar: the first click hides it and the second
        // shows it again.
        view.findViewById(R.id.unfold).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        view.findViewById(R.id.unfold).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        ConfigManager.getInstance().userData.redArch = 456;
        ConfigManager.getInstance().cashCoupon = 7;
        // refresh rereads userData.redArch and cashCoupon from ConfigManager, and the new values
        // appear only after the looper runs.
        overlay.refresh();
        idle();
        assertEquals("456", text(view, R.id.red_arch_count));
        assertEquals("7", text(view, R.id.cash_arch_count));

        overlay.dismiss();
        idle();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void overlayButtonsReachTheirCalls() {
        startServer("first_login_red_arch", "0");
        activate();
        Activity game = gameActivity();
        BeldaFenSDK.loadRewardAd(game);
        AlroFenManager.getInstance().show(game);
        idle();
        View view = AlroFenManager.getInstance().rootView;
        // Each overlay button is paired with the activity its click must start.
        Object[][] buttons = {
                {R.id.red_arch_withdraw, WithdrawRedPacketActivity.class},
                {R.id.cash_arch_withdraw, WithdrawRedPacketActivity.class},
                {R.id.effect_every_day_task, EveryDayTaskActivity.class},
                {R.id.every_day_lottery_icon, EveryDayLotteryActivity.class},
                {R.id.red_packet_deposit_icon, RedPacketDepositActivity.class},
                {R.id.effect_get_button, LuckyRedPacketActivity.class},
        };
        for (Object[] b : buttons) {
            view.findViewById((Integer) b[0]).performClick();
            opened((Class<?>) b[1]);
            // Only the intent is taken and no screen is built, so reset is called before the next
            // button is clicked.
            BeldaFenSDK.reset();
        }
        // This player is not bound, so the invite button opens the bind dialog rather than a
        // screen.
        view.findViewById(R.id.invite_friend_icon).performClick();
        dialogWith(R.id.bind_wechat_button).dismiss();
        idle();

        // The customer service button shows a dialog with the service text and sets isShow, and
        // dismissing that dialog clears isShow.
        view.findViewById(R.id.customer_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertTrue(texts(service.getWindow().getDecorView()).contains("客服"));
        assertTrue(BeldaFenSDK.isShow);
        service.dismiss();
        idle();
        assertFalse(BeldaFenSDK.isShow);
    }

    @Test
    public void invitationRecordListsTheInvitedFriends() {
        ConfigManager cm = ConfigManager.getInstance();
        // InviterChild is an inner class, so it is created from the ConfigManager instance.
        ConfigManager.InviterChild friend = cm.new InviterChild();
        friend.name = "friend-1";
        friend.header = "";
        friend.inviteTime = 1767268800L;
        friend.cashOutTotal = "1.50";
        cm.userData.inviterChilds.add(friend);
        // The dialog lists userData.inviterChilds through an InvitationAdapter, with one row per
        // friend.
        DialogManager.showInvitationRecordDialog(gameActivity());
        Dialog record = dialogWith(R.id.inviter_listview);
        ListView list = record.findViewById(R.id.inviter_listview);
        assertTrue(list.getAdapter() instanceof InvitationAdapter);
        assertEquals(1, list.getAdapter().getCount());
        String shown = texts(list);
        // The row text must contain the name, the start of the formatted invite time and the
        // cash-out total.
        assertTrue(shown, shown.contains("friend-1") && shown.contains("2026-01-0") && shown.contains("1.50"));
        record.findViewById(R.id.invitationRecordClose).performClick();
        assertFalse(record.isShowing());
    }

    @Test
    public void firstLoginRedPacketDialogShowsOnceUntilClosed() {
        startServer("first_login_red_arch", "123");
        activate();
        Activity game = gameActivity();
        BeldaFenSDK.loadRewardAd(game);
        // loadRewardAd with a first-login amount of 123 shows the red packet dialog with that
        // amount and sets isShow.
        Dialog packet = dialogWith(R.id.redPackageLotteryClose);
        assertTrue(texts(packet.getWindow().getDecorView()).contains("123"));
        assertTrue(BeldaFenSDK.isShow);
        // While the dialog is showing, another showRedPacketDialog call must not create a new
        // dialog, so the same one is still found.
        DialogManager.showRedPacketDialog(5, 0, game);
        assertSame(packet, dialogWith(R.id.redPackageLotteryClose));
        packet.findViewById(R.id.redPackageLotteryClose).performClick();
        assertFalse(packet.isShowing());
        assertFalse(BeldaFenSDK.isShow);
        // After a close, the next call builds a new dialog; closing that one with back must also
        // clear isShow, and the call after it builds yet another.
        DialogManager.showRedPacketDialog(5, 0, game);
        Dialog again = dialogWith(R.id.redPackageLotteryClose);
        assertNotSame(packet, again);
        again.onBackPressed();
        idle();
        assertFalse(BeldaFenSDK.isShow);
        DialogManager.showRedPacketDialog(5, 0, game);
        assertNotSame(again, dialogWith(R.id.redPackageLotteryClose));
    }

    @Test
    public void timerOpensTheLuckyRedPacketAfterTheIntervalAndNotAgainWhileItIsOpen() throws Exception {
        // The server turns the automatic lucky red packet on with an interval setting of 1; after
        // the first start, 2.5 seconds must pass with no further start.
        startServer("autoShowLuckRedPack", "true", "autoShowLuckRedPackInterval", "1");
        activate();
        // The static timer task is read through reflection and cancelled in finally, so it cannot
        // keep firing after the test, even when the test fails.
        try {
            BeldaFenSDK.startTimer();
            // The timer fires on its own thread, so the loop only peeks at the queue, and opened
            // then takes the intent off it.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            opened(LuckyRedPacketActivity.class);
            long end = System.currentTimeMillis() + 2500;
            await(() -> System.currentTimeMillis() > end);
            assertNull(nextStartedActivity());
        } finally {
            ((TimerTask) getStatic(BeldaFenSDK.class, "task")).cancel();
        }
    }

    /** Logs in as a WeChat player (server login type 1): the code comes back through the host's WeChat entry. */
    private void wechatLogin(String... overrides) {
        // The overrides are copied with two extra slots and login_type 1 is appended, so the login
        // type is applied last. For example, ("draw_count","7") becomes
        // ("draw_count","7","login_type","1"), and a caller's own login_type would be overwritten.
        String[] settings = java.util.Arrays.copyOf(overrides, overrides.length + 2);
        settings[overrides.length] = "login_type";
        settings[overrides.length + 1] = "1";
        startServer(settings);
        activate();
        // The started intents are cleared after the login, so a test begins with an empty queue.
        BeldaFenSDK.login(loginCallback());
        WechatAuthManager.getInstance(app).onResp(authReply("wx-code"));
        await(() -> answered("login success"));
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * An errCode of 0 is WeChat's success code, which lets the code reach the login.
     */
    private static SendAuth.Resp authReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        return resp;
    }

    /**
     * Takes the next started intent off the queue and fails unless that intent targets cls by
     * class name.
     */
    private Intent opened(Class<?> cls) {
        Intent intent = nextStartedActivity();
        assertNotNull(cls.getSimpleName() + " did not open", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The showing dialog that holds the view, the latest first. */
    private static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips dismissed ones, so a reopened
        // dialog is found before an older closed dialog that holds the same view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    /** Every text the view shows, lists' rows included. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // Each TextView's text goes on its own line, and subclasses such as buttons are
            // included.
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof AdapterView) {
            // Adapter views are read through their adapters, building each row with getView(i,
            // null, parent), because their rows need not exist as child views.
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                sb.append(texts(a.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so posted UI work is done before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
