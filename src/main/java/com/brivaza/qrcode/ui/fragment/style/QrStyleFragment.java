/*
 * Chooses the drawing style of the code and its detect shapes. A radio group stores qrStyle 0, 1
 * or 2 for the rectangle, oval and water buttons. The image button swaps the normal controls for a
 * six-column grid of dot bitmaps; picking one stores qrStyle 3 with that bitmap, or 0 with none,
 * and swaps the controls back. Two horizontal lists set detectOption's outer and inner shapes, and
 * every change is written into the shared mQrcodeConfig and followed by
 * mRenderCallback.requestRender().
 */
package com.brivaza.qrcode.ui.fragment.style;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ui.adapter.QrcodeDetectShapeAdapter;
import com.brivaza.qrcode.ui.adapter.QrcodeDotStyleAdapter;

public class QrStyleFragment extends BaseQrcodeFragment {

    private RadioGroup mRgQrStyle;
    private RadioButton mRbQrStyleRect;
    private RadioButton mRbQrStyleOval;
    private RadioButton mRbQrStyleWater;
    private RadioButton mRbQrStyleImage;
    private RecyclerView mRecyclerQrStyleOuter;
    private RecyclerView mRecyclerQrStyleInner;
    private RecyclerView mRecyclerQrStyleDot;
    private LinearLayout mLlQrStyleNormal;
    private QrcodeDotStyleAdapter mQrcodeDotStyleAdapter;

    @Override
    public int getRootView() {
        return R.layout.fragment_qr_style;
    }

    @Override
    public void initView(View rootView) {
        mRgQrStyle = (RadioGroup) rootView.findViewById(R.id.rg_qr_style);
        mRbQrStyleRect = (RadioButton) rootView.findViewById(R.id.rb_qr_style_rect);
        mRbQrStyleOval = (RadioButton) rootView.findViewById(R.id.rb_qr_style_oval);
        mRbQrStyleWater = (RadioButton) rootView.findViewById(R.id.rb_qr_style_water);
        mRbQrStyleImage = (RadioButton) rootView.findViewById(R.id.rb_qr_style_image);
        mRecyclerQrStyleOuter = (RecyclerView) rootView.findViewById(R.id.recycler_qr_style_outer);
        mRecyclerQrStyleInner = (RecyclerView) rootView.findViewById(R.id.recycler_qr_style_inner);
        mRecyclerQrStyleDot = (RecyclerView) rootView.findViewById(R.id.recycler_qr_style_dot);
        mLlQrStyleNormal = (LinearLayout) rootView.findViewById(R.id.ll_qr_style_normal);

        // Only the rectangle, oval and water ids are mapped; any other id keeps the current
        // qrStyle yet still triggers a render. Nothing happens until a config is attached.
        mRgQrStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ( mQrcodeConfig == null ){
                    return;
                }
                switch (checkedId){
                    case R.id.rb_qr_style_oval:
                        mQrcodeConfig.qrcodeOption.qrStyle = 1;
                        break;
                    case R.id.rb_qr_style_rect:
                        mQrcodeConfig.qrcodeOption.qrStyle = 0;
                        break;
                    case R.id.rb_qr_style_water:
                        mQrcodeConfig.qrcodeOption.qrStyle = 2;
                        break;
                }
                mRenderCallback.requestRender();
            }
        });

        // Checked after the listener is set so that it runs and stores qrStyle 0 when a config is
        // already present.
        mRbQrStyleRect.setChecked(true);

        // The image button uses a click listener rather than the group listener. Each tap hides
        // the normal controls and shows the dot grid, whose adapter is built on the first tap
        // only.
        mRbQrStyleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerQrStyleDot.setVisibility(View.VISIBLE);
                mLlQrStyleNormal.setVisibility(View.GONE);
                showDotStyle();
            }
        });
    }

    @Override
    public void initData() {
        // Both lists bind to views found in initView, so initView must have run first. The order
        // between the two calls does not matter, because each method touches only its own
        // RecyclerView.
        initOuterDetect();
        initInnerDetect();
    }

    private void initInnerDetect() {
        // Built with true where initOuterDetect passes false. Each tapped item's int is stored in
        // detectInnerShape and the preview is redrawn.
        QrcodeDetectShapeAdapter qrcodeDetectShapeAdapter = new QrcodeDetectShapeAdapter(mActivity, true);
        mRecyclerQrStyleInner.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        qrcodeDetectShapeAdapter.setOnItemClickListener(new QrcodeDetectShapeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int detectInnerShape) {
                mQrcodeConfig.detectOption.detectInnerShape = detectInnerShape;
                mRenderCallback.requestRender();
            }
        });
        mRecyclerQrStyleInner.setAdapter(qrcodeDetectShapeAdapter);
    }

    private void initOuterDetect() {
        // Same setup as the inner list with the flag false. Clicks are ignored while no config is
        // attached.
        QrcodeDetectShapeAdapter qrcodeDetectShapeAdapter = new QrcodeDetectShapeAdapter(mActivity, false);
        mRecyclerQrStyleOuter.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        qrcodeDetectShapeAdapter.setOnItemClickListener(new QrcodeDetectShapeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int detectOuterShape) {
                if ( mQrcodeConfig == null ){
                    return;
                }
                mQrcodeConfig.detectOption.detectOuterShape = detectOuterShape;
                mRenderCallback.requestRender();
            }
        });
        mRecyclerQrStyleOuter.setAdapter(qrcodeDetectShapeAdapter);
    }

    /**
     * Creates the six-column grid and its adapter only when none exists yet. Later calls keep the
     * same adapter and its items and rely on the caller's visibility change alone.
     */
    private void showDotStyle(){
        if ( mQrcodeDotStyleAdapter == null ){
            mRecyclerQrStyleDot.setLayoutManager(new GridLayoutManager(mActivity, 6));
            mQrcodeDotStyleAdapter = new QrcodeDotStyleAdapter(mActivity);
            mQrcodeDotStyleAdapter.setOnItemClickListener(new QrcodeDotStyleAdapter.OnItemClickListener() {
                @Override
                public void onClick(Bitmap qrBitmap) {
                    // A null bitmap returns to qrStyle 0 and drops any stored bitmap; otherwise
                    // qrStyle 3 is stored together with the bitmap. The radio group's checked
                    // button is left as it was.
                    if ( qrBitmap == null ){
                        mQrcodeConfig.qrcodeOption.qrStyle = 0;
                        mQrcodeConfig.qrcodeOption.qrBitmap = null;
                    } else {
                        mQrcodeConfig.qrcodeOption.qrStyle = 3;
                        mQrcodeConfig.qrcodeOption.qrBitmap = qrBitmap;
                    }
                    mRenderCallback.requestRender();
                    // In either case the grid is hidden again and the normal controls come back.
                    mRecyclerQrStyleDot.setVisibility(View.GONE);
                    mLlQrStyleNormal.setVisibility(View.VISIBLE);
                }
            });
            mRecyclerQrStyleDot.setAdapter(mQrcodeDotStyleAdapter);
        }
    }
}
