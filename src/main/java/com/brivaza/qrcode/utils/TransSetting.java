package com.brivaza.qrcode.utils;

/**
 * Remembers that the splash has asked for a permission, so that it asks only once.
 */
public class TransSetting {

    private static final String KEY = "require_permission";

    public static boolean canRequirePermission() {
        return !SaveUtils.getBoolean(KEY, false);
    }

    public static void saveRequirePermission() {
        SaveUtils.putBoolean(KEY, true);
    }
}
