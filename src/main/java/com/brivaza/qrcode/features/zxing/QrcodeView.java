/*
 * Shows a QR code produced by QRCodeCreator from a QrcodeConfig, drawing it through an offscreen
 * bitmap. setQrCodeConfig supplies the config and creator, and onMeasure allocates the bitmap and
 * its canvas. onDraw clears that bitmap, scales and centres the code into the largest square that
 * fits, lets the creator paint it, and copies the bitmap to screen.
 */
package com.brivaza.qrcode.features.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class QrcodeView extends View {

    private QRCodeDrawer mQrCodeDrawer;
    private QrcodeConfig qrCodeConfig;

    /**
     * Allocated once, at the first measure with a positive size; later measures at other sizes
     * keep this bitmap.
     */
    private Bitmap mBitmap;
    private Canvas mCacheCanvas;
    private int mMeasuredWidth;
    private int mMeasuredHeight;


    private QRCodeCreator mQRCodeCreator;

    public QrcodeView(Context context) {
        super(context);
    }

    public QrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Until this is called, onDraw draws nothing; each call replaces the creator.
     */
    public void setQrCodeConfig(QrcodeConfig qrCodeConfig) {
        this.qrCodeConfig = qrCodeConfig;
        this.mQrCodeDrawer = new QRCodeDrawer();
        this. mQRCodeCreator = new QRCodeCreator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
        if (mMeasuredWidth > 0 &&
        		mMeasuredHeight > 0 &&
                mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mMeasuredWidth, mMeasuredHeight, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.qrCodeConfig == null){
            return;
        }

        // Clears the previous frame so nothing from an earlier draw shows through.
        mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int size = Math.min(mMeasuredWidth, mMeasuredHeight);
        // Maps the config's code width onto the square's side. For example, a 1080x1500 view with
        // qrcodeOption.w of 500 gives size 1080, scale 2.16, dxX 0 and dxY 210.
        float scale = size *1.0f/ qrCodeConfig.qrcodeOption.w;
        Log.e("QrcodeView","scale:"+scale);
        int dxX = (mMeasuredWidth - size) / 2;
        int dxY = (mMeasuredHeight - size) / 2;
        Log.d("QrcodeView","paddingLeft:"+dxX);
        Log.d("QrcodeView","paddingTop:"+dxY);
        // save and restore stop the translate and scale from piling up on the cached canvas across
        // draws.
        mCacheCanvas.save();
        mCacheCanvas.translate(dxX,dxY);
        mCacheCanvas.scale(scale,scale);
        this.mQRCodeCreator.setCanvas(mCacheCanvas);
        this.mQRCodeCreator.createQRCode(qrCodeConfig);
        mCacheCanvas.restore();

        canvas.drawBitmap(mBitmap, 0,0, null);

    }

}
