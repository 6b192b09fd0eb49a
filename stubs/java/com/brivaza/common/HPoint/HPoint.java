/*
 * Stand-in for the ad switch of the maker's common library (not to be had): it allows ads, so the
 * app's own audit rules (AdvertiseStrategy, AuditVersionManager) decide.
 */
package com.brivaza.common.HPoint;

public class HPoint {
    public static boolean showAd() {
        return true;
    }
}
