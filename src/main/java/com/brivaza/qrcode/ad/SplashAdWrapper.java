package com.brivaza.qrcode.ad;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告: shows the splash ad in the container with its countdown. When the ad ends, fails or is
 * skipped, success() is called once, and only while the screen is in front.
 */
public class SplashAdWrapper implements SplashADListener {

    public interface SplashCallback {
        void success();
    }

    private final Activity mActivity;
    private final RelativeLayout mRoot;
    private final FrameLayout mContainer;
    private final TextView mCountdown;
    private SplashCallback mSplashCallback;
    private boolean mPaused;
    private boolean mEnded;
    private boolean mCalled;

    public SplashAdWrapper(Activity activity, RelativeLayout root, FrameLayout container, TextView countdown) {
        mActivity = activity;
        mRoot = root;
        mContainer = container;
        mCountdown = countdown;
    }

    public void setSplashCallback(SplashCallback splashCallback) {
        mSplashCallback = splashCallback;
        next();
    }

    public void startLoad() {
        new SplashAD(mActivity, mCountdown, getSplashPosId(), this, 3000).fetchAndShowIn(mContainer);
    }

    public void onResume() {
        mPaused = false;
        next();
    }

    public void onPause() {
        mPaused = true;
    }

    public void destroy() {
        mContainer.removeAllViews();
    }

    /**
     * Goes on once the ad has ended, the screen is in front and the callback is set.
     */
    private void next() {
        if (mEnded && !mPaused && !mCalled && mSplashCallback != null) {
            mCalled = true;
            mSplashCallback.success();
        }
    }

    @Override
    public void onADDismissed() {
        mEnded = true;
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        mEnded = true;
        next();
    }

    @Override
    public void onADPresent() {
        mRoot.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        mCountdown.setText("跳过 " + Math.round(millisUntilFinished / 1000f));
    }

    @Override
    public void onADExposure() {
    }

    private String getSplashPosId() {
        return "YOUR_SPLASH_POS_ID";
    }
}
