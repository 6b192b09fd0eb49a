/*
 * Screen where a QR code image sits as a movable sticker over a chosen background picture, with
 * seek bars for rotation and scale. initData reads the qrcode and back LocalMedia extras. It adds
 * the QR bitmap to the StickerView in a posted runnable and links the sticker to the seek bars, so
 * gestures and sliders stay in step. Saving puts the view's size, the mixed sticker bitmap and the
 * background media into BaseApplication data under custom_template. It then opens
 * TemplateProgressActivity with type 1. The qrcode data entry is cleared at start and on destroy.
 */
package com.brivaza.qrcode.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.sticker.EditorItem;
import com.brivaza.gifmaker.sticker.EditorItemImpl;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.luck.picture.lib.entity.LocalMedia;

/***********************************
 * 文件名：CombineActivity
 * 描述：组合
 *************************************/
public class CombineActivity extends BaseActivity implements View.OnClickListener {

    private LocalMedia mQrcodeMedia;
    private RelativeLayout mRlLayoutTitleRoot;
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private ImageView mImgActivityCombine;
    private StickerView mStickerActivityCombine;
    private SeekBar mSbActivityCombineRotate;
    private SeekBar mSbActivityCombineScale;
    private TextView mTvLayoutTitleConfirm;
    private EditorItem mEditorItem;
    private LocalMedia mBackMedia;

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mRlLayoutTitleRoot = findViewById(R.id.rl_layout_title_root);
        mImgLayoutTitleReturn = findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName = findViewById(R.id.tv_layout_title_name);
        mImgActivityCombine = findViewById(R.id.img_activity_combine);
        mStickerActivityCombine = findViewById(R.id.sticker_activity_combine);
        mSbActivityCombineRotate = findViewById(R.id.sb_activity_combine_rotate);
        mSbActivityCombineScale = findViewById(R.id.sb_activity_combine_scale);
        mTvLayoutTitleConfirm = findViewById(R.id.tv_layout_title_confirm);
        mTvLayoutTitleConfirm.setText("保存");
        mImgLayoutTitleReturn.setOnClickListener(this);
        mTvLayoutTitleConfirm.setOnClickListener(this);

        mSbActivityCombineRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skipping programmatic changes stops emit's setProgress calls from being pushed
                // back into the item as new edits.
                if (!fromUser) return;
                // Progress passes straight through as rotation, matching the 0–360 values emit
                // writes back.
                mEditorItem.setRotate(progress);
                mStickerActivityCombine.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbActivityCombineScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress is a percentage: 150 becomes a scale of 1.5, the inverse of the scale *
                // 100 that emit sets.
                mEditorItem.setScale(1f * progress / 100f);
                mStickerActivityCombine.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void initData() {
        // Drops any object an earlier screen stored under qrcode; CombineParamsActivity reads that
        // key.
        BaseApplication.putData("qrcode", null);

        Intent intent = getIntent();
        mQrcodeMedia = intent.getParcelableExtra("qrcode");
        mBackMedia = intent.getParcelableExtra("back");

        // Decoded here on the main thread; the posted runnable only adds the ready bitmap.
        final Bitmap bitmap = BitmapUtils.getBitmap(mActivity, mQrcodeMedia.getPath());
        // Posting defers adding the sticker until the StickerView has been attached and laid out.
        mStickerActivityCombine.post(new Runnable() {
            @Override
            public void run() {
                mEditorItem = mStickerActivityCombine.addImageSticker(bitmap);
                if (mEditorItem != null) {
                    mEditorItem.setTelegramer(new EditorItemImpl.Telegramer() {
                        @Override
                        public void emit(float scale, float rotate) {
                            // Folds the gesture's rotation into the seek bar's range. For example,
                            // -30 % 360 is -30, plus 360 gives 330, and 400 becomes 40. Exactly 0
                            // is not above 0, so it becomes 360.
                            rotate = rotate % 360;
                            int temp = (int) (rotate > 0 ? rotate : rotate + 360);
                            mSbActivityCombineScale.setProgress((int) (scale * 100));
                            mSbActivityCombineRotate.setProgress(temp);
                        }
                    });
                }
            }
        });

        Glide.with(mActivity).load(mBackMedia.getPath()).into(mImgActivityCombine);
    }

    @Override
    public int getRootView() {
        return R.layout.activity_combine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.putData("qrcode", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_layout_title_return:
                finish();
                break;
            case R.id.tv_layout_title_confirm:
                save();
                break;
        }
    }

    private void save() {
        // The mixed bitmap travels through shared application data rather than the intent. Only
        // the type extra of 1 goes in the intent.
        BaseApplication.putData("custom_template",
                new TemplateProgressActivity.CustomTemplateParams(
                        mStickerActivityCombine.getWidth(),
                        mStickerActivityCombine.getHeight(),
                        mStickerActivityCombine.getMixStickerBitmap(),
                        mBackMedia
                ));
        Intent intent = new Intent(mActivity, TemplateProgressActivity.class);
        intent.putExtra("type",1);
        startActivity(intent);
    }
}
