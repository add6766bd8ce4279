/*
 * Plain stand-in of the device-identifier library, for runs and tests on this machine: not the
 * real library. register keeps the application; this device has no advertising id service, so
 * the id is the Android id.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.provider.Settings;

public class DeviceIdentifier {
    public static Application application;
    public static String deviceId;

    public static void register(Application application) {
        DeviceIdentifier.application = application;
        deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
