/*
 * Plain stand-in of the analytics SDK's configuration entry, for runs and tests on this machine:
 * not the real SDK. It keeps what it was started with and logs it; it sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static int deviceType;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        Log.i("UMConfigure", "analytics started for " + context.getPackageName() + " key=" + appKey + " channel=" + channel);
    }
}
