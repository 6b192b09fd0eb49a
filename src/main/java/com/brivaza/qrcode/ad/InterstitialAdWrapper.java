/*
 * Loads an interstitial ad and shows it as soon as it arrives. init() builds a new
 * UnifiedInterstitialAD with this object as listener, sets its video options and starts loading.
 * onADReceive then calls showAD(), which shows the ad only if the SDK reports it valid. For one
 * pattern type, the object also registers itself as media listener, so video events are logged.
 * Every other callback only logs. destroy() releases the current ad.
 */
package com.brivaza.qrcode.ad;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class InterstitialAdWrapper implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private static final String TAG = "InterstitialAdWrapper";
    private Activity mActivity;

    /**
     * The current ad; replaced on every init().
     */
    private UnifiedInterstitialAD iad;

    public InterstitialAdWrapper(Activity activity) {
        mActivity = activity;
    }

    public void destroy() {
        Log.d(TAG, "destroy() called");
        if (iad != null) {
            iad.destroy();
        }
    }

    /**
     * getIAD must come first, because setVideoOption and loadAD both use the iad it assigns.
     */
    public void init() {
        getIAD();
        setVideoOption();
        iad.loadAD();
    }

    /**
     * Shows nothing when the ad is not valid; no retry follows.
     */
    private void showAD() {
        Log.d(TAG, "showAD() called");
        Log.d(TAG, "iad.isValid():" + iad.isValid());
        if (iad.isValid()) {
            iad.show();
        }
    }

    /**
     * Closes and destroys any earlier ad before building a new one, so repeated init calls keep a
     * single live instance.
     */
    private UnifiedInterstitialAD getIAD() {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        String posId = getPosId();
        if (iad == null) {
            iad = new UnifiedInterstitialAD(mActivity, posId, this);
        }
        return iad;
    }

    private void setVideoOption() {
        // Video ads play with sound, using auto-play policy 1.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .build();
        iad.setVideoOption(videoOption);
    }


    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked() called");
    }

    @Override
    public void onADClosed() {
        Log.d(TAG, "onADClosed() called");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure() called");
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "onADLeftApplication() called");
    }

    @Override
    public void onADOpened() {
        Log.d(TAG, "onADOpened() called");
    }

    /**
     * Display follows load directly; there is no separate show call for callers to make.
     */
    @Override
    public void onADReceive() {
        Log.d(TAG, "广告加载成功 ！ ");
        // Only for pattern type 2 does this object receive the media callbacks further down.
        if (iad.getAdPatternType() == 2) {
            iad.setMediaListener(this);
        }
        Log.d(TAG, "eCPMLevel = " + iad.getECPMLevel());
        showAD();
    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onRenderSuccess() {

    }

    /**
     * Logs the error code and message; the ad is not requested again.
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.d(TAG, "onNoAD() called with: adError = [" + adError + "]");
        Log.d(TAG, "adError.getErrorCode():" + adError.getErrorCode());
        Log.d(TAG, adError.getErrorMsg());
    }

    @Override
    public void onVideoCached() {
        Log.d(TAG, "onVideoCached() called");
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete() called");
    }

    @Override
    public void onVideoError(AdError adError) {
        Log.d(TAG, "onVideoError() called with: adError = [" + adError + "]");
    }

    @Override
    public void onVideoInit() {
        Log.d(TAG, "onVideoInit() called");
    }

    @Override
    public void onVideoLoading() {
        Log.d(TAG, "onVideoLoading() called");
    }

    @Override
    public void onVideoPageClose() {
        Log.d(TAG, "onVideoPageClose() called");
    }

    @Override
    public void onVideoPageOpen() {
        Log.d(TAG, "onVideoPageOpen() called");
    }

    @Override
    public void onVideoPause() {
        Log.d(TAG, "onVideoPause() called");
    }

    @Override
    public void onVideoReady(long l) {
        Log.d(TAG, "onVideoReady() called with: l = [" + l + "]");
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart() called");
    }

    private String getPosId() {
        return "YOUR_INTERSTITIAL_POS_ID";
    }
}
