/*
 * Shows a refreshing banner ad inside a given FrameLayout. startLoad builds a fresh banner,
 * replacing any earlier one, adds it to the container and requests an ad. This object is the
 * banner's listener. When the banner closes, it calls AdListenerImpl.close() and empties and hides
 * the container. destroy() releases the current banner.
 */
package com.brivaza.qrcode.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BannerAdWrapper implements UnifiedBannerADListener {
    private FrameLayout mFrameFragmentHomeBanner;

    private Activity mActivity;
    private AdListenerImpl mAdListener;

    // 广告
    private UnifiedBannerView bv;
    // 广告位 ID
    private String bannerPosId;

    public BannerAdWrapper(Activity activity, FrameLayout frameHomeBanner) {
        this.mActivity = activity;
        this.mFrameFragmentHomeBanner = frameHomeBanner;
        this.mAdListener = new AdListenerImpl(activity);
    }

    public void startLoad() {
        UnifiedBannerView banner = getBanner();
        banner.loadAD();
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {
        mAdListener.close();
        // The container is cleared and hidden only if it holds a view.
        if (mFrameFragmentHomeBanner != null && mFrameFragmentHomeBanner.getChildCount() > 0) {
            mFrameFragmentHomeBanner.removeAllViews();
            mFrameFragmentHomeBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     * Removes and destroys the previous banner before making a new one, so repeated startLoad
     * calls leave exactly one banner in the container.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            mFrameFragmentHomeBanner.removeView(bv);
            bv.destroy();
        }
        bannerPosId = getBannerPosID();
        bv = new UnifiedBannerView(mActivity, bannerPosId, this);
        bv.setRefresh(10);
        mFrameFragmentHomeBanner.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        // Full screen width at a 6.4:1 ratio: a width of 1080 gives 1080 / 6.4 = 168.75, rounded
        // to 169 px high.
        return new FrameLayout.LayoutParams(point.x, Math.round((float) point.x / (float) 6.4));
    }

    /**
     * Releases the banner but leaves it attached to the container.
     */
    public void destroy() {
        if (bv != null) {
            bv.destroy();
        }
    }


    private String getBannerPosID() {
        return "YOUR_BANNER_POS_ID";
    }
}
