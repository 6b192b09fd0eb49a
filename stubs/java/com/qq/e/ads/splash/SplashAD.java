/*
 * Stand-in for the GDT SDK's splash ad (see GDTAdSdk): the placeholder fills the container for
 * five seconds, counting down each second; a tap on the skip view ends it early.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long DURATION = 5000;

    private final Activity activity;
    private final View skipView;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long left = DURATION;
    private boolean ended;

    /**
     * posId and fetchDelay are ignored, so the placeholder shows at once; the GDT splash waits up
     * to fetchDelay milliseconds for an ad before reporting onNoAD.
     */
    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (!GDTAdSdk.isInitialized()) {
                listener.onNoAD(AdError.notInitialized());
                return;
            }
            container.removeAllViews();
            View ad = GDTAdSdk.placeholder(activity, 0);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipView != null) skipView.setOnClickListener(v -> end());
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    private void tick() {
        if (ended) return;
        listener.onADTick(left);
        if (left <= 0) {
            end();
            return;
        }
        left -= 1000;
        handler.postDelayed(this::tick, 1000);
    }

    private void end() {
        if (ended) return;
        ended = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
