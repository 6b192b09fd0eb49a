/*
 * Gson fills this reply from the server's JSON. Code 0 means success, and data then carries the
 * newest version, the lowest version still allowed, the text to show and where to download.
 */
package com.brivaza.qrcode.bean;

/**
 * The server's newest version: code 0 means success.
 */
public class UpdateBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Version code of the newest build on the server.
         */
        private int versionCode;
        /**
         * Installed versions below this one must update.
         */
        private int sincevsCode;
        private String versionName;
        private String updateContent;
        /**
         * Where the new build can be downloaded.
         */
        private String downloadUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public int getSincevsCode() {
            return sincevsCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
