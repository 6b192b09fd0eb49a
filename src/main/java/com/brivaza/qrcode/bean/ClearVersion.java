package com.brivaza.qrcode.bean;

import java.util.List;

/**
 * The config "app_audit_info": channels and versions that show no ads or no splash ad.
 */
public class ClearVersion {
    private List<Audit> audit;

    public List<Audit> getAudit() {
        return audit;
    }

    public static class Audit {
        private String channel;
        private int version;
        private String splash_limit;

        public String getChannel() {
            return channel;
        }

        public int getVersion() {
            return version;
        }

        public String getSplash_limit() {
            return splash_limit;
        }
    }
}
