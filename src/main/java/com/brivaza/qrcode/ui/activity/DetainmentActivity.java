/*
 * Screen that sizes its root to 90% of the screen width and loads a native ad into a frame when
 * the ad strategy allows it. It then reports the user's choice to whoever started it. Cancel only
 * closes it. Confirm returns RESULT_OK with the extra exit set to 1, for the caller to read in its
 * result. The ad wrapper exists only if loadAD created it and is released in onDestroy.
 */
package com.brivaza.qrcode.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ad.AdvertiseStrategy;
import com.brivaza.qrcode.ad.NativeAdWrapper;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.utils.DensityUtils;

/***********************************
 * 文件名：DetainmentActivity
 * 描述：用户留存页面
 *************************************/

public class DetainmentActivity extends BaseActivity {

    /**
     * Request code for starting this screen for a result; the caller matches it against the result
     * it gets back.
     */
    public final static int REQUEST_CODE = 120;
    private final static String TAG = "DetainmentActivity";
    private FrameLayout frameActivityDetainmentAd;
    private TextView tvActivityDetainmentCancel;
    private TextView tvActivityDetainmentCertain;
    private LinearLayout llActivityDetainmentRoot;

    private NativeAdWrapper mNativeAdWrapper;

    @Override
    public int getRootView() {
        return R.layout.activity_detainment;
    }

    @Override
    public boolean isNeedStatubar() {
        return false;
    }

    @Override
    public void initView() {
        frameActivityDetainmentAd = findViewById(R.id.frame_activity_detainment_ad);
        tvActivityDetainmentCancel = findViewById(R.id.tv_activity_detainment_cancel);
        tvActivityDetainmentCertain = findViewById(R.id.tv_activity_detainment_certain);
        llActivityDetainmentRoot = findViewById(R.id.ll_activity_detainment_root);

        // Posted so the root is laid out before resizing. For example, a 1080-pixel-wide screen
        // gives a 972-pixel root.
        llActivityDetainmentRoot.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = llActivityDetainmentRoot.getLayoutParams();
                layoutParams.width = (int) (DensityUtils.getScreenWidth(mActivity)*0.9f);
                llActivityDetainmentRoot.setLayoutParams(layoutParams);
            }
        });

        /**
         * 取消事件：关闭页面
         */
        tvActivityDetainmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 确定事件：回传标识给前一个页面
         */
        tvActivityDetainmentCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent as the result data, so any extras it carried go back
                // together with exit.
                Intent intent = getIntent();
                intent.putExtra("exit",1);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        loadAD();
    }

    /**
     * 加载广告
     */
    private void loadAD() {
        // With ads off, mNativeAdWrapper stays null, which onDestroy checks before destroying it.
        if (AdvertiseStrategy.isShowAdvertise()) {
            mNativeAdWrapper = new NativeAdWrapper(mActivity,frameActivityDetainmentAd);
            mNativeAdWrapper.startLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mNativeAdWrapper != null){
            Log.e(TAG, "onDestroy() called");
            mNativeAdWrapper.destroyAd();
        }
    }
}
