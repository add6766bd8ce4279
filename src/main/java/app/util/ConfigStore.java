/*
 * getInstance creates the singleton, and its first call with a non-null context opens the prefs
 * file through the application context. The accessors all use the static prefs, so getInstance
 * must have been given a context before any of them runs. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in one SharedPreferences file.
 */
public class ConfigStore {
    public static final String PREFS_NAME = "beldafen_sdk";
    public static SharedPreferences prefs;
    public static ConfigStore instance;

    public static ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore();
        }
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "".
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
