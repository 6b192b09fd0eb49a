/*
 * Holds an Activity and answers close() by calling its private showCleanAdDialog method.
 */
package com.brivaza.qrcode.ad;

import android.app.Activity;

public class AdListenerImpl implements AdListener {
    private Activity mActivity;

    public AdListenerImpl(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void close() {
        showCleanAdDialog();
    }

    private void showCleanAdDialog() {

    }
}
