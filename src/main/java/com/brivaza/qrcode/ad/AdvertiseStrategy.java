/*
 * Decides whether ads may show. Both checks first require HPoint.showAd(). Regular ads are also
 * blocked for an audited version/channel, and while a stored "clean_ad_time" lies in the future.
 */
package com.brivaza.qrcode.ad;

import com.brivaza.common.HPoint.HPoint;
import com.brivaza.qrcode.utils.SaveUtils;

/**
 * 广告控制中心
 */
public class AdvertiseStrategy {

    /**
     *  显示普通广告
     */
    public static boolean isShowAdvertise() {
        if (!HPoint.showAd()) {
            return false;
        }

        AuditVersionManager auditVersionManager = new AuditVersionManager();
        if (auditVersionManager.isClearVersion()) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // A missing key defaults to now, which passes the check, so regular ads show.
        long restrainTime = SaveUtils.getLong("clean_ad_time", currentTime);
        return restrainTime <= currentTime;
    }

    /**
     * 判断是否显示开屏广告
     */
    public static boolean isShowSplashAdvertise() {

        if (!HPoint.showAd()) {
            return false;
        }
        AuditVersionManager auditVersionManager = new AuditVersionManager();
        return !auditVersionManager.limit_splash();
    }
}
