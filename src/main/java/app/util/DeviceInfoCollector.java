/*
 * buildDeviceInfo returns a fresh JSON object for each call, holding the android id, model, OS
 * release, package, versionName and the CHANNEL_ID meta-data. A null android id becomes "", a
 * failed package lookup leaves version as "", and a missing channel reads as "".
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

/**
 * Every request body starts from this device's and app's description.
 */
public class DeviceInfoCollector {
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject object = new JSONObject();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        object.put("androidid", androidId == null ? "" : androidId);
        object.put("model", Build.MODEL);
        object.put("os_version", Build.VERSION.RELEASE);
        object.put("package", context.getPackageName());
        String version = "";
        // If the lookup throws, the stack trace is printed and version stays "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        object.put("version", version);
        object.put("channel", AppConstants.getMetaValue(context, "CHANNEL_ID"));
        return object;
    }
}
