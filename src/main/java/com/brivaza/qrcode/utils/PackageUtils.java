/*
 * Reports version, name and channel of the installed app. Version numbers come from the package
 * manager, falling back to the values compiled into BuildConfig when the lookup fails; the channel
 * is always the build flavour.
 */
package com.brivaza.qrcode.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivaza.qrcode.BuildConfig;

/**
 * Facts about the installed app.
 */
public class PackageUtils {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // null tells the version getters to use the BuildConfig values.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    public static String getAppName(Context context) {
        // The manifest label, resolved for the current locale when it is a string resource.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The distribution channel: the build's flavour.
     */
    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }

    public static String getChannelName(Context context) {
        // Returns the same flavour string as getChannel.
        return getChannel(context);
    }
}
