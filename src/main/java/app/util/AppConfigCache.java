package app.util;

import com.alibaba.fastjson.JSONObject;

/**
 * A snapshot of the stored config, taken when the cache is created.
 */
public class AppConfigCache {
    public static AppConfigCache instance;

    public JSONObject data = new JSONObject();

    public AppConfigCache() {
        if (ConfigStore.prefs != null) {
            data.putAll(ConfigStore.prefs.getAll());
        }
    }
}
