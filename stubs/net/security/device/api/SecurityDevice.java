/*
 * Plain stand-in of the device-risk SDK, for runs and tests on this machine: not the real SDK.
 * init opens a device session for an app key: the session token is the app key, a dot and a
 * digest of this device and app, which the game server stand-in checks. Code 10000 means ready.
 */
package net.security.device.api;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class SecurityDevice {
    public static final int CODE_READY = 10000;
    public static final int CODE_NO_APP_KEY = 10001;
    public static final int CODE_FAILED = 10002;

    private static SecurityDevice instance;
    private volatile SecuritySession session;

    public static synchronized SecurityDevice getInstance() {
        if (instance == null) {
            instance = new SecurityDevice();
        }
        return instance;
    }

    /** Opens the session on a worker thread, then reports its code to the listener. */
    public void init(Context context, String appKey, SecurityInitListener listener) {
        new Thread(() -> {
            session = open(context, appKey);
            listener.onInitFinish(session.code);
        }).start();
    }

    /** The last opened session, or null before init. */
    public SecuritySession getSession() {
        return session;
    }

    private static SecuritySession open(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            return new SecuritySession(CODE_NO_APP_KEY, null);
        }
        try {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "/" + context.getPackageName();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(appKey).append('.');
            for (int i = 0; i < 12; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return new SecuritySession(CODE_READY, sb.toString());
        } catch (Exception e) {
            return new SecuritySession(CODE_FAILED, null);
        }
    }
}
