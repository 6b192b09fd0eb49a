/* Part of the replacement for the com.jakj.downloader library (see DownloadManager): one progress report. */
package com.jakj.downloader.core;

public class DownloadResult {
    public static final int DOWNLOADING = 1;
    public static final int SUCCESS = 2;
    public static final int FAIL = 3;

    public final int state;
    public final String messge;
    public final Data data;

    public DownloadResult(int state, String messge, Data data) {
        this.state = state;
        this.messge = messge;
        this.data = data;
    }

    public static class Data {
        public final String path;
        public final long currentSize;
        public final long totalSize;

        public Data(String path, long currentSize, long totalSize) {
            this.path = path;
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }
    }

    @Override
    public String toString() {
        return "DownloadResult{state=" + state + ", " + data.currentSize + "/" + data.totalSize + ", " + data.path + "}";
    }
}
