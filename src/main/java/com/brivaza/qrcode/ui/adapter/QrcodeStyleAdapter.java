/*
 * Supplies five style-editing pages to a view pager (color, style, logo, text and other), creating
 * each on first request and caching it. Each newly created page receives the render callback and
 * QR configuration the adapter holds at that moment. For that reason setRenderCallback and
 * setQrcodeConfig must be called before the pager first asks for pages, since later calls to these
 * setters do not reach pages that already exist.
 */
package com.brivaza.qrcode.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.brivaza.qrcode.ui.fragment.style.BaseQrcodeFragment;
import com.brivaza.qrcode.ui.fragment.style.QrColorFragment;
import com.brivaza.qrcode.ui.fragment.style.QrLogoFragment;
import com.brivaza.qrcode.ui.fragment.style.QrOtherFragment;
import com.brivaza.qrcode.ui.fragment.style.QrStyleFragment;
import com.brivaza.qrcode.ui.fragment.style.QrTextFragment;

public class QrcodeStyleAdapter extends FragmentStatePagerAdapter {

    private QrColorFragment qrColorFragment;
    private QrOtherFragment qrOtherFragment;
    private QrLogoFragment qrLogoFragment;
    private QrTextFragment qrTextFragment;
    private QrStyleFragment qrStyleFragment;
    /**
     * Passed by reference to every page created after it was set, so those pages share one
     * configuration object.
     */
    private QrcodeConfig mQrcodeConfig;
    private BaseQrcodeFragment.RenderCallback mRenderCallback;

    /**
     * The behavior flag is passed straight through to FragmentStatePagerAdapter.
     */
    public QrcodeStyleAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setRenderCallback(BaseQrcodeFragment.RenderCallback renderCallback) {
        this.mRenderCallback = renderCallback;
    }

    public void setQrcodeConfig(QrcodeConfig qrcodeConfig) {
        this.mQrcodeConfig = qrcodeConfig;
    }

    /**
     * Page order is 0 color, 1 style, 2 logo, 3 text, 4 other. Each page is created and
     * initialised once, then the cached instance is returned.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 :
                if (qrColorFragment == null) {
                    qrColorFragment = new QrColorFragment();
                    init(qrColorFragment);
                }
                return qrColorFragment;
            case 1 :
                if (qrStyleFragment == null) {
                    qrStyleFragment = new QrStyleFragment();
                    init(qrStyleFragment);
                }
                return qrStyleFragment;
            case 2 :
                if (qrLogoFragment == null) {
                    qrLogoFragment = new QrLogoFragment();
                    init(qrLogoFragment);
                }
                return qrLogoFragment;
            case 3 :
                if (qrTextFragment == null) {
                    qrTextFragment = new QrTextFragment();
                    init(qrTextFragment);
                }
                return qrTextFragment;
            case 4 :
                if (qrOtherFragment == null) {
                    qrOtherFragment = new QrOtherFragment();
                    init(qrOtherFragment);
                }
                return qrOtherFragment;
        }
        // For any other position the cached color page is returned as it stands; it is not created
        // here.
        return qrColorFragment;
    }

    /**
     * Only fragments that are BaseQrcodeFragment instances receive the callback and config; any
     * other fragment passes through unchanged.
     */
    public void init(Fragment fragment) {
        if(fragment instanceof BaseQrcodeFragment) {
            BaseQrcodeFragment baseQrcodeFragment = (BaseQrcodeFragment) fragment;
            baseQrcodeFragment.setRenderCallback(mRenderCallback);
            baseQrcodeFragment.setQrcodeConfig(mQrcodeConfig);
        }
    }

    /**
     * Matches the five cases in getItem.
     */
    @Override
    public int getCount() {
        return 5;
    }
}
