/*
 * Plays a scripted session of GameActivity under Robolectric against a GameServer started on
 * loopback, and prints each step. BrickGameApi.serverUrl is pointed at the server before the
 * activity is built, so the SDK's requests during activation go there. The run then polls the
 * activity's answers list and the overlay, closes any open dialogs, clicks buttons by their tag,
 * follows the wallet intent into the SDK screen and reads the balances. Robolectric runs posted
 * work only when the main looper is idled, which is why idle and waitFor keep pumping it. The
 * server is stopped in the finally block, whichever step throws.
 */
package com.beldafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.alrofen.AlroFenManager;
import app.beldafen.brick.BrickGameApi;
import app.beldafen.session.UserSession;
import app.util.AppConstants;
import stub.gameserver.GameServer;

/**
 * Plays a short session of the example game against the game server stand-in on loopback:
 * activation and login, the overlay, a reward video, one SDK screen and the balances. Not a test
 * (the normal test run skips it); run it with
 * mvn -q test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {
    @Test
    public void playShortSession() throws Exception {
        GameServer server = new GameServer(GameServer.load("stubs/game-server.properties"));
        server.start();
        try {
            // This must happen before setup() below, because GameActivity.onCreate calls
            // BeldaFenSDK.init straight away.
            BrickGameApi.serverUrl = server.url();
            step("game server stand-in at " + server.url());

            step("starting GameActivity, which activates the SDK and logs in");
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity game = controller.get();
            // Waits on two things: the "init finished" answer, and the overlay's rootView being
            // shown. The overlay is shown inside a runOnUiThread block after that answer is added,
            // so the answer alone can arrive before rootView exists.
            waitFor(() -> game.answers.contains("init finished") && AlroFenManager.getInstance().rootView != null
                    && AlroFenManager.getInstance().rootView.isShown());
            step("activated " + AppConstants.isActivated() + ", logged in " + BeldaFenSDK.getLoginStatus()
                    + " as user " + UserSession.getInstance().userId);

            // getShownDialogs also lists dialogs that were already dismissed, so only the ones
            // still showing are printed and closed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    step("dialog over the game: " + texts(dialog.getWindow().getDecorView()));
                    // A dialog that has the redPackageLotteryClose view is closed through it; any
                    // other dialog gets a back press instead.
                    View close = dialog.findViewById(R.id.redPackageLotteryClose);
                    if (close != null) {
                        close.performClick();
                    } else {
                        dialog.onBackPressed();
                    }
                    idle();
                    step("closed it");
                }
            }

            View overlay = AlroFenManager.getInstance().rootView;
            step("overlay shown: user " + text(overlay, R.id.user_id) + ", red packets " + text(overlay, R.id.red_arch_count)
                    + ", coupons " + text(overlay, R.id.cash_arch_count));

            step("player taps 'reward video'");
            click(game, "reward video");
            // Any answer starting with "reward " ends the wait, the failed one included.
            // BrickGameApi's progress dialog must also exist and be hidden again.
            waitFor(() -> game.answers.stream().anyMatch(a -> a.startsWith("reward "))
                    && BrickGameApi.progressDialog != null && !BrickGameApi.progressDialog.isShowing());
            step("reward reported to the server; user data reloaded");

            step("player taps 'wallet'");
            click(game, "wallet");
            // Robolectric records started activities but does not launch them. The screen's class
            // is therefore read from the intent's component and built here by hand with the same
            // intent.
            Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            step("screen " + cls.getSimpleName() + " opened, showing: " + texts(screen.get().getWindow().getDecorView()));
            screen.get().findViewById(R.id.screen_close).performClick();
            // Takes the SDK screen through the rest of its lifecycle, so its teardown code runs
            // before isShow is read.
            screen.pause().stop().destroy();
            // Prints true when BeldaFenSDK.isShow has gone back to false after the close.
            step("screen closed; another may open: " + !BeldaFenSDK.isShow);

            step("player taps 'balances'");
            click(game, "balances");
            // The balances answer was already printed by GameActivity.answer during the click.
            controller.pause().stop().destroy();
            step("game closed");
        } finally {
            server.stop();
        }
    }

    private static void step(String text) {
        System.out.println("host run: " + text);
    }

    private static void click(Activity game, String label) {
        // Finds the button whose tag equals its label, as GameActivity.button sets it, then idles
        // so that work posted by the click runs.
        game.getWindow().getDecorView().findViewWithTag(label).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The condition is checked before every idle, and the 10
        // ms sleep gives work on other threads time to finish. The idle after success runs
        // anything the last callback posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, lists' rows included, joined with " | ". */
    private static String texts(View v) {
        // Buttons are TextViews too, so their labels are listed. Line breaks become spaces, and
        // blank or non-visible text adds nothing.
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().replace('\n', ' ').trim();
            return t.isEmpty() || v.getVisibility() != View.VISIBLE ? "" : t + " | ";
        }
        StringBuilder sb = new StringBuilder();
        // Rows are built fresh with getView(i, null, parent), so every row of the adapter is
        // listed, not only those on screen. Only plain ViewGroups are skipped when not visible.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++) {
                sb.append(texts(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
