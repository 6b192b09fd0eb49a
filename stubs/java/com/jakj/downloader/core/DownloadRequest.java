/* Part of the replacement for the com.jakj.downloader library (see DownloadManager). */
package com.jakj.downloader.core;

public class DownloadRequest {
    public final String url;
    /**
     * The FileProvider authority that hands the downloaded file to the installer.
     */
    public final String authority;
    public boolean autoInstall;
    public boolean showNotifycation;

    public DownloadRequest(String url, String authority) {
        this.url = url;
        this.authority = authority;
    }
}
