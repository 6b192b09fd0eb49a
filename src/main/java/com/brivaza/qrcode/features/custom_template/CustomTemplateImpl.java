/*
 * Shared base for the template makers: it holds the background media item, the container size and
 * a sticker bitmap drawn at container size. Its processBitmap lays that sticker over one
 * background bitmap. Subclasses supply combine and clear, call processBitmap for each image they
 * produce, and report the result through FinishCallback. Call setFinishCallback before combine,
 * because subclasses call the callback without a null check.
 */
package com.brivaza.qrcode.features.custom_template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivaza.qrcode.utils.BitmapUtils;
import com.luck.picture.lib.entity.LocalMedia;

public abstract class CustomTemplateImpl implements CustomTemplate {
    protected Context mContext;
    protected LocalMedia mBackMedia;
    protected FinishCallback mFinishCallback;
    protected Bitmap mixStickerBitmap;
    protected Paint paint;
    private int mContainerWidth;
    private int mContainerHeight;

    public interface FinishCallback {
        void finish(String path);
    }

    public CustomTemplateImpl(Context context, int containerWidth,
                              int containerHeight, LocalMedia localMedia, Bitmap mixStickerBitmap) {
        paint = new Paint();
        paint.setAntiAlias(true);
        mContext = context;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mBackMedia = localMedia;
        this.mixStickerBitmap = mixStickerBitmap;
    }


    public void setFinishCallback(FinishCallback finishCallback) {
        mFinishCallback = finishCallback;
    }


    /**
     * 返回与贴纸合成后的背景图Bitmap
     *
     * @param bitmap 背景图的Bitmap
     * @return Bitmap
     */
    protected Bitmap processBitmap(Bitmap bitmap) {
        // The output canvas takes the decoded size of the background file, so each frame or image
        // is composited at the source's full dimensions.
        int[] bitmapSize = BitmapUtils.getBitmapSize(mContext, mBackMedia.getPath());
        int width = bitmapSize[0];
        int height = bitmapSize[1];
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // 将背景图Bitmap绘制到画布上
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 粘贴图为了方便与背景图合成，需要转换贴纸成背景图大小，贴纸与容器同等比例
        // 背景图的真实比例
        float backRealRatio = width * 1.0f / height;
        // 容器比例
        float containerRatio = mContainerWidth * 1.0f / mContainerHeight;
        // 贴纸在容器中的真实大小(宽,高)
        int singleStickerWidth = mContainerWidth;
        int singleStickerHeight = mContainerHeight;
        // Example: a 1080x1920 container (ratio 0.5625) and a 1000x1000 background (ratio 1.0)
        // take the else-if branch, giving a sticker area of 1080x1080, offsetY = (1920-1080)/2 =
        // 420, offsetX = 0 and scale = 1000/1080 ≈ 0.926; equal ratios keep the full container.
        if (containerRatio > backRealRatio) {
            // 容器比较宽,高/满,宽/适配backRealRatio
            singleStickerWidth = (int) (mContainerHeight * backRealRatio);
            singleStickerHeight = mContainerHeight;
        } else if (containerRatio < backRealRatio) {
            // 容器比较高,宽/满,高/适配backRealRatio
            singleStickerHeight = (int) (mContainerWidth / backRealRatio);
            singleStickerWidth = mContainerWidth;
        }
        // 贴纸在容器中x、y方向的偏移量
        int offsetX = (mContainerWidth - singleStickerWidth) / 2;
        int offsetY = (mContainerHeight - singleStickerHeight) / 2;
        // 将贴纸缩放到背景图大小
        float scale = (width * 1.0f) / singleStickerWidth;

        // 将贴纸的Bitmap绘制在画布上
        canvas.save();
        // The scale is applied first and the translate runs in scaled units, so container point
        // (offsetX, offsetY) lands on (0,0) and the sticker's margins fall off the canvas.
        canvas.scale(scale, scale);
        canvas.translate(-offsetX, -offsetY);
        canvas.drawBitmap(mixStickerBitmap, 0, 0, paint);

        canvas.restore();
        canvas.save();
        return resultBitmap;
    }
}
