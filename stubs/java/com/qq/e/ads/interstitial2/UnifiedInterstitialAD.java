/*
 * Stand-in for the GDT SDK's interstitial (see GDTAdSdk): a dialog with the placeholder ad; a tap
 * on it, back or close closes it.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The body is empty in this stub, so the option is dropped; the GDT interstitial applies it to
     * how video ads play.
     */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * This is empty too, so the listener is never kept or called.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    public void loadAD() {
        handler.post(() -> {
            if (destroyed) return;
            if (!GDTAdSdk.isInitialized()) {
                listener.onNoAD(AdError.notInitialized());
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    /**
     * 1 for a picture ad, 2 for a video ad; the placeholder is a picture.
     */
    public int getAdPatternType() {
        return 1;
    }

    public int getECPMLevel() {
        return -1;
    }

    public void show() {
        if (!isValid() || activity.isFinishing()) return;
        dialog = new Dialog(activity);
        android.view.View ad = GDTAdSdk.placeholder(activity, 600);
        dialog.setContentView(ad);
        ad.setOnClickListener(v -> {
            listener.onADClicked();
            close();
        });
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
