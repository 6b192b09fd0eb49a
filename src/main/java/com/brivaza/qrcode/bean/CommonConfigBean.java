package com.brivaza.qrcode.bean;

/**
 * A config value from the server: ret "0" means success, data.val holds the value (often JSON).
 */
public class CommonConfigBean {
    private String ret;
    private DataBean data;

    public String getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String val;

        public String getVal() {
            return val;
        }
    }
}
