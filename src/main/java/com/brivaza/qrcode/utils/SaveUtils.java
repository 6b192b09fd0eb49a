/*
 * Static typed getters and setters over the private preferences file qrcode_config, looked up
 * through the application context on each call. Writes use apply, so later reads see the new value
 * at once while the disk write happens in the background. BaseApplication.applicationContext must
 * be set before the first call.
 */
package com.brivaza.qrcode.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.qrcode.base.BaseApplication;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SaveUtils {

    private static SharedPreferences sp() {
        // Android caches the preferences instance per name, so repeated lookups are cheap.
        return BaseApplication.applicationContext.getSharedPreferences("qrcode_config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
