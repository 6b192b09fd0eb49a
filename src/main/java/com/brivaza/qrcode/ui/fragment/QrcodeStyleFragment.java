/*
 * Drives the QR style editor: a preview QrcodeView draws from one QrcodeConfig that the style
 * pages in the ViewPager change directly. Pages ask for a redraw through RenderCallback, which
 * invalidates the preview. Setup is posted to the preview's message queue. initQrcode runs first
 * so the config exists before initVp hands it to the pager adapter. Tabs and pages are linked by
 * position in both directions. changeMsg swaps the encoded text, getBitmapQRCode renders the
 * current config to a new bitmap, and onDestroy recycles the config's bitmaps and drops it.
 */
package com.brivaza.qrcode.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.features.zxing.QRCodeCreator;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.brivaza.qrcode.features.zxing.QrcodeView;
import com.brivaza.qrcode.ui.adapter.QrcodeStyleAdapter;
import com.brivaza.qrcode.ui.fragment.style.BaseQrcodeFragment;
import com.brivaza.qrcode.utils.BitmapRecycleUtils;

/**
 * 二维码样式
 */
public class QrcodeStyleFragment extends BaseFragment {
    private static final String TAG = "QrcodeStyleFragment";

    private QrcodeView mPreviewQrcodeStyle;
    private TabLayout mTabQrcodeStyle;
    private ViewPager mVpQrcodeStyle;
    /**
     * Single config shared by reference between the preview and every style page; edits made by a
     * page appear only after requestRender invalidates the preview.
     */
    private QrcodeConfig mQrcodeConfig;
    private QRCodeCreator mQRCodeCreator;


    @Override
    public void initView(View view) {
        mPreviewQrcodeStyle = (QrcodeView) view.findViewById(R.id.preview_qrcode_style);
        mTabQrcodeStyle = (TabLayout) view.findViewById(R.id.tab_qrcode_style);
        mVpQrcodeStyle = (ViewPager) view.findViewById(R.id.vp_qrcode_style);
    }

    @Override
    public void initData() {
        // Posting defers setup until the preview has been attached and laid out, so its width is
        // known when initQrcode squares it.
        mPreviewQrcodeStyle.post(new Runnable() {
            @Override
            public void run() {
                initQrcode();
                initTab();
                initVp();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG,"存储");
        // Records a true "destroy" flag in the saved state bundle each time state is saved.
        outState.putBoolean("destroy",true);
    }

    private void initQrcode() {
        // Posted again so that it reads the measured width; a preview 900 px wide is given a
        // height of 900 px.
        mPreviewQrcodeStyle.post(new Runnable() {
            @Override
            public void run() {//设置为正方形
                ViewGroup.LayoutParams layoutParams = mPreviewQrcodeStyle.getLayoutParams();
                layoutParams.height = mPreviewQrcodeStyle.getWidth();
                mPreviewQrcodeStyle.setLayoutParams(layoutParams);
            }
        });
        Log.d(TAG,"asd");
        mQRCodeCreator = new QRCodeCreator();
        mQrcodeConfig = new QrcodeConfig();
        // Placeholder text that is drawn until changeMsg supplies the real content.
        mQrcodeConfig.qrcodeOption.msg = "二维码制作";
        mPreviewQrcodeStyle.setQrCodeConfig(mQrcodeConfig);
        mPreviewQrcodeStyle.invalidate();
    }

    private void initVp() {
        // Keeps the parent hierarchy from saving and restoring the pager's own view state, so
        // after recreation it starts from its adapter again.
        mVpQrcodeStyle.setSaveFromParentEnabled(false);
        QrcodeStyleAdapter adapter = new QrcodeStyleAdapter(getChildFragmentManager(),
                1);
        adapter.setQrcodeConfig(mQrcodeConfig);
        adapter.setRenderCallback(mRenderCallback);
        mVpQrcodeStyle.setAdapter(adapter);
        mVpQrcodeStyle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes; onTabSelected then calls
                // setCurrentItem with the page that is already current, which does not trigger
                // another page change.
                mTabQrcodeStyle.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Created when the fragment is constructed, so it exists before initVp passes it to the
     * adapter.
     */
    private BaseQrcodeFragment.RenderCallback mRenderCallback = new BaseQrcodeFragment.RenderCallback() {
        @Override
        public void requestRender() {
            QrcodeStyleFragment.this.requestRender();
        }
    };

    private void initTab() {
        // Tabs match pages by position only, so this order must match the page order of
        // QrcodeStyleAdapter.
        String[] values = new String[]{"颜色", "样式", "logo", "文字", "其他"};
        // A zero-height indicator hides the built-in underline; selection is shown instead by text
        // size, 16 when selected and 14 otherwise.
        mTabQrcodeStyle.setSelectedTabIndicatorHeight(0);
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            View view = getLayoutInflater().inflate(R.layout.item_qrcode_style_title, mTabQrcodeStyle,
                    false);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_qrcode_style_title);
            View indicator = (View) view.findViewById(R.id.indicator_item_qrcode_style_title);
            // Tabs are added before the listener is attached, so the automatic selection of the
            // first tab does not call onTabSelected and that tab keeps its layout text size.
            mTabQrcodeStyle.addTab(mTabQrcodeStyle.newTab().setCustomView(view));
            tv.setText(value);
        }
        mTabQrcodeStyle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv = (TextView) view.findViewById(R.id.tv_item_qrcode_style_title);
                View indicator = (View) view.findViewById(R.id.indicator_item_qrcode_style_title);
                tv.setTextSize(16);
                // Reads the position from the TabLayout rather than from the tab object; both
                // refer to the tab that was just selected.
                mVpQrcodeStyle.setCurrentItem(mTabQrcodeStyle.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv = (TextView) view.findViewById(R.id.tv_item_qrcode_style_title);
                View indicator = (View) view.findViewById(R.id.indicator_item_qrcode_style_title);
                tv.setTextSize(14);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void requestRender() {
        mPreviewQrcodeStyle.invalidate();
    }


    @Override
    public int getRootView() {
        return R.layout.fragment_qrcode_style;
    }

    public void changeMsg(String msg) {
        // An unchanged message skips the redraw. This needs initQrcode to have run, because
        // mQrcodeConfig is set only inside the posted setup.
        if (!mQrcodeConfig.qrcodeOption.msg.equals(msg)) {
            mQrcodeConfig.qrcodeOption.msg = msg;
            requestRender();
        }
    }

    public Bitmap getBitmapQRCode() {
        // Returns null until the posted setup has created the creator; once it has, each call
        // renders a new bitmap from the current config.
        if (mQRCodeCreator == null) {
            return null;
        }
        return mQRCodeCreator.createQRCode(mQrcodeConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the logo, background and QR bitmaps held by the config, then clears the
        // reference so the recycled bitmaps are no longer reachable from this fragment.
        if (mQrcodeConfig != null) {
            BitmapRecycleUtils.INSTANCE.recycleBitmap(mQrcodeConfig.logoOption.logoBitmap);
            BitmapRecycleUtils.INSTANCE.recycleBitmap(mQrcodeConfig.qrcodeOption.bgBitmap);
            BitmapRecycleUtils.INSTANCE.recycleBitmap(mQrcodeConfig.qrcodeOption.qrBitmap);
        }
        mQrcodeConfig = null;
    }
}
