/*
 * Renders a final image at the background picture's own size and writes it as a PNG in the app's
 * external files directory. It draws the background first. It then scales the StickerView's mixed
 * bitmap so that the centred part of the view matching the background's aspect ratio covers the
 * whole canvas. The StickerView comes from BaseApplication data under qrcode and must be stored
 * there before initData runs. The background size comes from the back LocalMedia extra.
 */
package com.brivaza.qrcode.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.IoUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/***********************************
 * 文件名：CombineParamsActivity
 * 描述：组合参数
 *************************************/
public class CombineParamsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvCombineParamsSave;
    private StickerView mStickerActivityCombine;
    private LocalMedia mQrcodeMedia;
    private LocalMedia mBackMedia;

    @Override
    public void initView() {
        mTvCombineParamsSave = findViewById(R.id.tv_combine_params_save);
        mTvCombineParamsSave.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mQrcodeMedia = intent.getParcelableExtra("qrcode");
        mBackMedia = intent.getParcelableExtra("back");
        mStickerActivityCombine = (StickerView) BaseApplication.getData("qrcode");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_combine_params_save:
                save();
                break;
        }
    }

    private void save() {
        int backWidth = mBackMedia.getWidth();
        int backHeight = mBackMedia.getHeight();
        Bitmap combineCanvas = Bitmap.createBitmap(backWidth, backHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combineCanvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap back = BitmapUtils.getBitmap(mActivity, mBackMedia.getPath());
        // Drawn at 0,0 without scaling, so it fills the canvas only if the decoded bitmap matches
        // the size recorded in the media entry.
        canvas.drawBitmap(back, 0, 0, paint);

        Bitmap combineParamsBitmap = mStickerActivityCombine.getMixStickerBitmap();
        int stickerWidth = mStickerActivityCombine.getWidth();
        int stickerHeight = mStickerActivityCombine.getHeight();
        float backRatio = 1f * backWidth / backHeight;

        float combineParamRatio = 1f * stickerWidth / stickerHeight;
        int combinePickBitmapWidth;
        int combinePickBitmapHeight;
        // Finds the largest region of the view with the background's aspect ratio. Take a
        // 1080x1920 view and a 3000x2000 background: ratio 0.5625 is below 1.5, so height becomes
        // 1080/1.5 = 720 and width stays 1080.
        if (combineParamRatio > backRatio) {//宽度挤压
            combinePickBitmapWidth = (int) (stickerHeight * backRatio);
            combinePickBitmapHeight = stickerHeight;
        } else if (combineParamRatio < backRatio) {//高度被挤压
            combinePickBitmapHeight = (int) (stickerWidth / backRatio);
            combinePickBitmapWidth = stickerWidth;
        } else {
            combinePickBitmapWidth = stickerWidth;
            combinePickBitmapHeight = stickerHeight;
        }

        // Centres that region in the view; in the example startX is 0 and startY is (1920-720)/2 =
        // 600.
        int startX = (stickerWidth - combinePickBitmapWidth) / 2;
        int startY = (stickerHeight - combinePickBitmapHeight) / 2;

        // Maps region width onto background width: 3000/1080 ≈ 2.78, which also turns the
        // 720-pixel height into 2000.
        float sizeRatio = 1f * backWidth / combinePickBitmapWidth;
        canvas.save();
        canvas.scale(sizeRatio, sizeRatio);
        // Because translate follows scale, the offset is in view pixels. The 600-pixel shift moves
        // the output about 1667 pixels, placing the region's top-left at the canvas origin.
        canvas.translate(-startX, -startY);
        canvas.drawBitmap(combineParamsBitmap, 0, 0, paint);
        canvas.restore();
        canvas.save();

        //保存
        String saveName = getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveName);
            // The quality value of 100 has no effect for PNG, which is lossless.
            combineCanvas.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeIO(fos);
        }
    }

    @Override
    public int getRootView() {
        return R.layout.activity_combine_params;
    }
}
