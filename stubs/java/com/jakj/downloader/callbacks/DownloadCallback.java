/* Part of the replacement for the com.jakj.downloader library (see DownloadManager). */
package com.jakj.downloader.callbacks;

import androidx.lifecycle.LifecycleOwner;

import com.jakj.downloader.core.DownloadResult;

public interface DownloadCallback {
    void onUpdate(DownloadResult result);

    /**
     * The owner whose end stops the reports; null reports until unregist.
     */
    LifecycleOwner getOwer();
}
