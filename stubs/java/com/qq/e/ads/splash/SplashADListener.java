/* Stand-in for the GDT SDK's splash listener (see GDTAdSdk). */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    /**
     * Milliseconds left before the ad ends.
     */
    void onADTick(long millisUntilFinished);

    void onADExposure();
}
