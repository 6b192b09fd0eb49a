/*
 * Reads the stored "audit_info" JSON once, at construction. Each check then parses it with Gson
 * into ClearVersion and matches the entries against this app's version code and channel. A match
 * in isClearVersion blocks all regular ads, and a match in limit_splash blocks the splash ad.
 * Empty stored info makes both checks return true, so no ads show until audit info has been saved.
 * Each call parses the JSON again, so one instance reuses the same snapshot.
 */
package com.brivaza.qrcode.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.bean.ClearVersion;
import com.brivaza.qrcode.utils.PackageUtils;
import com.brivaza.qrcode.utils.SaveUtils;

public class AuditVersionManager {
    /*
    *  审核版本
    * */
    private final String mAuditInfo;

    public AuditVersionManager() {
        this.mAuditInfo = SaveUtils.getString("audit_info", "");
    }

    /*
    *  不显示所有广告，用于审核
    * */
    public boolean isClearVersion() {
        // Empty or missing info counts as a cleared version.
        if (TextUtils.isEmpty(mAuditInfo)) {
            return true;
        }
        ClearVersion clearVersion = new Gson().fromJson(mAuditInfo, ClearVersion.class);

        boolean result = false;
        int versionCode = PackageUtils.getVersionCode(BaseApplication.applicationContext);
        String packageChannel = PackageUtils.getChannel(BaseApplication.applicationContext);
        // True at the first entry whose channel string contains this package's channel and whose
        // version equals the installed version code. The match is by substring: a channel string
        // of "oppo,vivo" matches the channel "oppo".
        for (ClearVersion.Audit audit : clearVersion.getAudit()) {

            String channelStr = audit.getChannel();
            int version = audit.getVersion();

            if (channelStr.contains(packageChannel)
                    && version == versionCode) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     *  不显示开屏广告
     * */
    public boolean limit_splash() {
        if (TextUtils.isEmpty(mAuditInfo)) {
            return true;
        }
        ClearVersion clearVersion = new Gson().fromJson(mAuditInfo, ClearVersion.class);

        boolean result = false;
        int versionCode = PackageUtils.getVersionCode(BaseApplication.applicationContext);
        String packageChannel = PackageUtils.getChannel(BaseApplication.applicationContext);
        for (ClearVersion.Audit audit : clearVersion.getAudit()) {

            String splashLimit = audit.getSplash_limit();
            int version = audit.getVersion();

            // The same rule, applied to the entry's splash_limit string instead of its channel.
            if (splashLimit.contains(packageChannel)
                    && version == versionCode) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获取软件安装至今的时长
     */
    private long getInstallTime() {
        Context context = BaseApplication.applicationContext;
        PackageManager packageManager = context.getPackageManager();
        try {
            long installTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long duration = System.currentTimeMillis() - installTime;
            return duration;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
