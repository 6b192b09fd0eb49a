package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture sticker: starts in the middle of the view, at most half the view's width.
 */
public class ImageStickerItem extends EditorItemImpl {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;

    public ImageStickerItem(Context context) {
        super(context);
    }

    public void init(Bitmap bitmap, StickerView view) {
        mBitmap = bitmap;
        mBaseWidth = bitmap.getWidth();
        mBaseHeight = bitmap.getHeight();
        mScale = Math.min(1f, view.getWidth() / 2f / mBaseWidth);
        mCenterX = view.getWidth() / 2f;
        mCenterY = view.getHeight() / 2f;
        mDrawHelpTool = true;
        updateRects();
    }

    /**
     * The same picture at any time of the animation.
     */
    public void draw(Canvas canvas, long position) {
        draw(canvas);
    }

    @Override
    protected void drawContent(Canvas canvas, RectF dst) {
        canvas.drawBitmap(mBitmap, null, dst, mPaint);
    }
}
