/*
 * Plain stand-in of the runtime-environment check, for runs and tests on this machine: not the
 * real library. It reports what this device and app say about themselves.
 */
package com.sec.lmg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class Env {
    public static JSONObject sec(Context context) {
        JSONObject env = new JSONObject();
        env.put("package", context.getPackageName());
        env.put("debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        env.put("fingerprint", Build.FINGERPRINT);
        env.put("emulator", Build.FINGERPRINT == null || Build.FINGERPRINT.contains("generic")
                || Build.FINGERPRINT.contains("robolectric"));
        env.put("sdk", Build.VERSION.SDK_INT);
        return env;
    }
}
