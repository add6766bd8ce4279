/*
 * Plain stand-in of the ad network's banner, interstitial and feed ads (see AdNetwork): not the
 * real ad SDK. A filled ad is a plain coloured view naming its format and id.
 */
package net.adnetwork.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ViewAd {
    public final Context context;
    public final String format;
    public final String adId;
    private TextView view;

    public ViewAd(Context context, String format, String adId) {
        this.context = context;
        this.format = format;
        this.adId = adId;
    }

    public boolean load() {
        if (!AdNetwork.isStarted() || adId == null || adId.isEmpty()) {
            view = null;
            return false;
        }
        view = new TextView(context);
        view.setText(format + " AD " + adId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return true;
    }

    /** The filled ad's view, or null before a successful load. */
    public TextView getView() {
        return view;
    }
}
