/* Stand-in for the GDT SDK's banner view (see GDTAdSdk): shows the placeholder ad; a tap closes it. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * The interval is ignored and this stub never reloads, while the GDT banner refreshes itself
     * at the given number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        post(() -> {
            if (destroyed) return;
            if (!GDTAdSdk.isInitialized()) {
                listener.onNoAD(AdError.notInitialized());
                return;
            }
            removeAllViews();
            addView(GDTAdSdk.placeholder(getContext(), 0), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                listener.onADClicked();
                listener.onADClosed();
            });
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
