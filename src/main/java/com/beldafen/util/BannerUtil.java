package com.beldafen.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;

/**
 * The banner at the bottom of the game and the first-login dialog. BeldaFenSDK reaches it by
 * reflection, so these static signatures stay as they are.
 */
public class BannerUtil {
    public static Context appContext;
    public static View bannerView;

    public static void init(Context context) {
        appContext = context;
    }

    public static void showBanner(Activity activity) {
        if (BeldaFenSDK.bannerAdManager == null) {
            return;
        }
        View banner = BeldaFenSDK.bannerAdManager.bannerView();
        if (banner == null || banner.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bannerView = banner;
    }

    public static void dismissBanner() {
        remove(bannerView);
        // A refresh puts the manager's new banner in place of the one added here.
        if (BeldaFenSDK.bannerAdManager != null && BeldaFenSDK.bannerAdManager.ad != null) {
            remove(BeldaFenSDK.bannerAdManager.ad.getView());
        }
        bannerView = null;
    }

    private static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void createFirstLoginDialog(int redarch, int walletCount, Activity activity) {
        DialogManager.showRedPacketDialog(redarch, walletCount, activity);
    }
}
