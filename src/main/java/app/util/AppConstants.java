/*
 * Static helpers grouped by use. The state checks read the UserSession and ConfigManager
 * singletons: activated, logged in, user data loaded and WeChat bound. postRequest does blocking
 * HTTP, and Android refuses network on the main thread, so callers must run it on a worker thread.
 * The rest covers manifest meta-data, dp conversion, feed ads through FeedAdManager, AdNetwork
 * setup and the bind-WeChat dialog. The feed ad helper and initAggregateAd read ConfigStore, whose
 * prefs exist only once getInstance has been given a context.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.beldafen.R;
import com.beldafen.sdk.BeldaFenSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.alrofen.BindWeChatClickListener;
import app.alrofen.DismissDialogClickListener;
import app.beldafen.config.ConfigManager;
import app.beldafen.feature.FeatureSwitch;
import app.beldafen.session.UserSession;
import core.game.sdk.ad.FeedAdManager;
import net.adnetwork.sdk.AdNetwork;

/**
 * Shared helpers: the SDK's state checks, HTTP, manifest meta-data and small views.
 */
public class AppConstants {
    public static final String ACTIVE_SUCCESS = "success active";
    public static final String ACTIVE_FAILED = "failed active";
    public static final int TIMEOUT_MS = 10000;

    public static Context appContext;

    /**
     * Any Throwable, linkage errors included, turns into null, so callers can probe for classes
     * that may be absent.
     */
    public static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The 0.5 rounds to the nearest pixel; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns "" when the key is missing or the lookup throws. Non-string values come back as
     * their String.valueOf text, e.g. an integer 123 gives "123".
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** POSTs the body and returns the reply's body as text. */
    public static String postRequest(String url, Map<String, String> headers, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Without a content type the body is sent as UTF-8 plain text; entries in headers are
            // set afterwards and can replace it.
            conn.setRequestProperty("Content-Type", contentType != null ? contentType : "text/plain; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as an empty one.
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200 throws, other 2xx codes such as 204 included, and the
            // message carries the code and URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset it declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }

    /** Opens and closes a connection so later requests find it warm; failures are ignored. */
    public static void preconnect(String url, Map<String, String> headers, String method, boolean quiet) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            // Uses HEAD unless a method is given. Only a connect timeout is set, and nothing is
            // read.
            conn.setRequestMethod(method != null ? method : "HEAD");
            conn.connect();
            conn.disconnect();
        } catch (Exception e) {
            // With quiet set, failures are dropped without a log line.
            if (!quiet) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "preconnect " + url + ":" + e.getMessage());
            }
        }
    }

    public static boolean isActivated() {
        // Calling equals on the constant makes a null activeState count as not activated.
        return ACTIVE_SUCCESS.equals(UserSession.getInstance().activeState);
    }

    public static void handleInitFailure(Context context) {
        // isActivated returns false from here on, until some other code sets activeState again.
        UserSession.getInstance().activeState = ACTIVE_FAILED;
        FunGameLog.logErrorWithTag("BeldaFenSDK", "激活失败:" + context.getPackageName());
    }

    public static boolean isLoggedIn() {
        return "success".equals(UserSession.getInstance().loginStatus);
    }

    /** A status-1 user data reply always names the player's login type. */
    public static boolean hasUserData() {
        return ConfigManager.getInstance().userData.loginType != null;
    }

    public static boolean isWechatBound() {
        return "1".equals(ConfigManager.getInstance().userData.loginType);
    }

    public static void initAggregateAd(Context context) {
        // getInstance(context) opens the prefs; if ad_appid is not stored, "" is passed.
        AdNetwork.init(context.getApplicationContext(), ConfigStore.getInstance(context).getString("ad_appid"));
    }

    /**
     * Shows a feed ad for the stored feed_ad_id in the container: clearContainer empties it first,
     * useRate shows one only at the stored feedAdRate percent, checkSwitch obeys the Feed switch.
     */
    public static void loadFeedAd(ViewGroup container, Activity activity, boolean clearContainer, boolean useRate, boolean checkSwitch) {
        String feedAdId = ConfigStore.getInstance(activity).getString("feed_ad_id");
        if (feedAdId.isEmpty() || (checkSwitch && !FeatureSwitch.getInstance().isEnabled("Feed"))) {
            return;
        }
        // nextInt(100) gives 0 to 99, and values at or above the rate return early. A rate of 30
        // shows an ad on 30 of 100 draws, the default 100 always shows one, and 0 never does.
        if (useRate && RandomSource.random.nextInt(100) >= ConfigStore.prefs.getInt("feedAdRate", 100)) {
            return;
        }
        if (clearContainer) {
            // Clearing happens only after every check has passed, so the container keeps its
            // content when no ad will load.
            container.removeAllViews();
        }
        // A new manager is made on each call, and it fills the container once loaded.
        FeedAdManager feedAdManager = new FeedAdManager(activity, feedAdId);
        feedAdManager.container = container;
        feedAdManager.load();
    }

    public static void bindWechat(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.bind_wechat_dialog, null);
        dialog.setContentView(view);
        view.findViewById(R.id.bind_wechat_button).setOnClickListener(new BindWeChatClickListener(activity));
        view.findViewById(R.id.bind_wechat_close).setOnClickListener(new DismissDialogClickListener(dialog));
        // invite() raised isShow before opening this dialog
        dialog.setOnDismissListener(d -> BeldaFenSDK.reset());
        dialog.show();
    }
}
