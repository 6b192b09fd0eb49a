/*
 * startLoad asks the ad SDK for one native ad, with this object as the listener. onADLoaded puts
 * the first view into the container, replacing any earlier one, and renders it. onADClosed empties
 * and hides the container and releases the view. The overlay open and close events go to the
 * optional OpenCallback. The owner calls destroyAd to release an ad still showing; the other SDK
 * events do nothing.
 */
package com.brivaza.qrcode.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 原生模板广告: loads one native ad into the given frame; closing it empties and hides the frame.
 */
public class NativeAdWrapper implements NativeExpressADListener {

    /**
     * Told true when the ad opens its page over the app, false when that page closes.
     */
    public interface OpenCallback {
        void onOpen(boolean open);
    }

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private NativeExpressADView mAdView;
    private OpenCallback mOpenCallback;

    public NativeAdWrapper(Activity activity, FrameLayout container) {
        mActivity = activity;
        mContainer = container;
    }

    public void setOpenCallback(OpenCallback openCallback) {
        mOpenCallback = openCallback;
    }

    public void startLoad() {
        // Asks for a count of 1; onADLoaded uses only the first view anyway.
        new NativeExpressAD(mActivity, getNativePosId(), this).loadAD(1);
    }

    public void destroyAd() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> views) {
        // With no ads, or a closing activity, nothing changes and any ad already shown stays.
        if (views.isEmpty() || mActivity.isFinishing()) return;
        // Releases the previous ad first, so at most one view is held and shown.
        destroyAd();
        mAdView = views.get(0);
        mContainer.removeAllViews();
        mContainer.setVisibility(View.VISIBLE);
        mContainer.addView(mAdView);
        mAdView.render();
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        mContainer.removeAllViews();
        mContainer.setVisibility(View.GONE);
        // Leaves mAdView null, so a later destroyAd does nothing.
        destroyAd();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {
        if (mOpenCallback != null) mOpenCallback.onOpen(true);
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {
        if (mOpenCallback != null) mOpenCallback.onOpen(false);
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
    }

    private String getNativePosId() {
        return "YOUR_NATIVE_POS_ID";
    }
}
