/*
 * Plain stand-in of the ad network, for runs and tests on this machine: not the real ad SDK.
 * It fills every ad it is asked for once it has been started with an app id, and a shown reward
 * video plays through and is verified, unless a test's own call says otherwise.
 */
package net.adnetwork.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdNetwork {
    /** How the next shown reward video ends. Only a test's own call changes it. */
    public enum Outcome {COMPLETE, CLOSE_EARLY, SHOW_FAIL, VIDEO_ERROR}

    public static Context context;
    public static String appId;
    static Outcome nextOutcome = Outcome.COMPLETE;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context, String appId) {
        AdNetwork.context = context;
        AdNetwork.appId = appId;
    }

    public static boolean isStarted() {
        return appId != null && !appId.isEmpty();
    }

    /** For tests: the next reward video shown ends this way, then shows go back to COMPLETE. */
    public static void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome;
    }

    /** The price the network bids for an ad id, in yuan per thousand views. */
    static String ecpmOf(String adId) {
        return String.format(java.util.Locale.US, "%.2f", 1 + (adId.hashCode() & 0x7fffffff) % 5000 / 100.0);
    }
}
