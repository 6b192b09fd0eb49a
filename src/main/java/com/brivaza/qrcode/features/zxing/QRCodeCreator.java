/*
 * Renders a styled QR code into a held ARGB bitmap. createQRCode encodes the message with ZXing's
 * Encoder, fits the module grid into the requested size minus padding, and centres it. It then
 * draws in a fixed order: module paint setup, background, modules and finder patterns, then image
 * and text logo. The paints, bitmap and canvas live in fields and are reused across calls, so each
 * call clears and redraws the same bitmap. drawCode scans the matrix row by row and hands each
 * finder pattern to the configured shape once. It then zeroes that pattern's modules in the matrix
 * so they are not drawn again.
 */
package com.brivaza.qrcode.features.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QRCodeCreator implements Serializable {
    /**
     * mPaint fills dark modules with the colour or gradient chosen in processPaint and also clears
     * the bitmap in initCanvas; mTransparentPaint gets its colour reset to the blank-module colour
     * before every use.
     */
    private Paint mPaint,mLogoPaint,mLogoImagePaint,mTransparentPaint,mDetectImagePaint,mDetectPaint;
    private Canvas mCanvas;
    private Bitmap mBitmap;

    private Paint mMaskPaint;
    /**
     * Translucent white (alpha 0x30), laid over light modules when masking is enabled.
     */
    private int mMaskBlankColor = 0x30FFFFFF;
    /**
     * Translucent dark grey (alpha 0x20), laid under the smaller dark mark of each masked dark
     * module.
     */
    private int mMaskValueColor = 0x203E3E3E;

    /**
     * Paint flags set here are later forced on for every draw anyway by the canvas draw filter
     * installed in initCanvas.
     */
    public QRCodeCreator() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);

        mDetectPaint = new Paint();
        mDetectPaint.setAntiAlias(true);

        mLogoPaint = new Paint();
        mLogoPaint.setStyle(Paint.Style.FILL);
        mLogoPaint.setAntiAlias(true);
        mLogoPaint.setFilterBitmap(true);

        mLogoImagePaint = new Paint();
        mLogoImagePaint.setAntiAlias(true);
        mLogoImagePaint.setFilterBitmap(true);
        mLogoImagePaint.setColor(Color.WHITE);

        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);

        mDetectImagePaint = new Paint();
        mDetectImagePaint.setAntiAlias(true);
        mDetectImagePaint.setFilterBitmap(true);

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * initCanvas replaces mCanvas whenever it creates a bitmap, so a canvas set here is drawn on
     * only while the held bitmap already exists at the requested size; the returned bitmap is
     * still the held one.
     */
    public void setCanvas(Canvas mCanvas) {
        this.mCanvas = mCanvas;
    }

    public Bitmap createQRCode(QrcodeConfig config) {
        Map<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QRCode code = null;
        try {
            // A WriterException is only printed, leaving code null so the method returns null
            // instead of a bitmap.
            code = Encoder.encode(config.qrcodeOption.msg, config.qrcodeOption.errorGrade, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (code == null) {
            return null;
        }
        float realW = config.qrcodeOption.w ;
        float realH = config.qrcodeOption.h;

        ByteMatrix matrix = code.getMatrix();
        int oldW = matrix.getWidth();
        int oldH = matrix.getHeight();

        // The side is raised to at least the module count so each module keeps a positive size
        // before padding is removed.
        float newW = Math.max(oldW, realW);
        float newH = Math.max(oldH, realH);
        float offsetW = newW - 2 * config.qrcodeOption.padding;
        float offsetH = newH - 2 * config.qrcodeOption.padding;
        float sizeW = offsetW / oldW;
        float sizeH = offsetH / oldH;
        // The smaller per-axis scale keeps modules square: w=500, h=400, 25 modules, padding 20
        // give sizeW=18.4, sizeH=14.4, so size=14.4.
        float size = sizeW > sizeH ? sizeH : sizeW;
        // Centres the scaled grid on the full canvas; with the numbers above the grid spans 360
        // pixels, so left=(500-360)/2=70 and top=(400-360)/2=20.
        int left = (int) ((newW - oldW * size) * 1f / 2);
        int top = (int) ((newH - oldH * size) * 1f / 2);

        initCanvas((int) newW, (int) newH, config);

        // finder pattern size in modules, judged from the module at (0, 5)
        int denominator = matrix.get(0, 5) == 1 ? 7 : 5;

        // processPaint must run before drawCode because module drawing reads mPaint's colour and
        // shader; the logo is drawn last so it sits on top of the modules.
        processPaint(config, mCanvas);
        drawBack(mCanvas, config);
        drawCode(mCanvas, config, matrix, denominator, left, top, oldW, oldH, size);
        drawLogo(mCanvas, config);

        // The returned bitmap is the held instance. The next call clears and redraws it, or
        // recycles it when the requested size differs from its size.
        return mBitmap;
    }

    /**
     * Allocates a bitmap on first use and recycles and replaces it only when the size changes;
     * otherwise the previous bitmap is reused and wiped.
     */
    private void initCanvas(int w, int h, QrcodeConfig config) {
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        if (w != mBitmap.getWidth() || h != mBitmap.getHeight()) {
            mBitmap.recycle();
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        // CLEAR mode makes drawPaint zero every pixel regardless of mPaint's colour or leftover
        // shader; the mode is removed at once so later module draws composite normally.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(mPaint);
        mPaint.setXfermode(null);

        // Forces anti-aliasing and bitmap filtering on for every paint drawn on this canvas, since
        // no flags are cleared and both are set.
        mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * When the two colours are equal, no gradient is built and modules are a flat qrColor.
     */
    private void processPaint(QrcodeConfig config, Canvas mCanvas) {
        if (config.qrcodeOption.gradientColor == config.qrcodeOption.qrColor) {
            mPaint.setShader(null);
            mPaint.setColor(config.qrcodeOption.qrColor);
            return;
        }
        // Style 1 is radial from the centre, 2 horizontal, 3 vertical, 4 top-left to bottom-right,
        // 5 top-right to bottom-left; all use canvas coordinates from the configured w and h.
        switch (config.qrcodeOption.gradientStyle) {
            case 0:
                mPaint.setShader(null);
                mPaint.setColor(config.qrcodeOption.qrColor);
                break;
            case 1:
                // For w=500, h=400 the gradient is centred at (250, 200) with radius 250, and
                // CLAMP keeps gradientColor beyond that radius.
                RadialGradient rg = new RadialGradient(config.qrcodeOption.w / 2, config.qrcodeOption.h / 2,
                        config.qrcodeOption.w / 2, new int[]{config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor}, null, Shader.TileMode.CLAMP);
                mPaint.setShader(rg);
                break;
            case 2:
                // MIRROR reflects the gradient if anything is drawn beyond the 0..w span.
                LinearGradient lg1 = new LinearGradient(0, config.qrcodeOption.h / 2, config.qrcodeOption.w,
                        config.qrcodeOption.h / 2, config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                mPaint.setShader(lg1);
                break;
            case 3:
                LinearGradient lg2 = new LinearGradient(config.qrcodeOption.w / 2, 0, config.qrcodeOption.w / 2, config.qrcodeOption.h,
                        config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                mPaint.setShader(lg2);
                break;
            case 4:
                LinearGradient lg3 = new LinearGradient(0, 0, config.qrcodeOption.w, config.qrcodeOption.h,
                        config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                mPaint.setShader(lg3);
                break;
            case 5:
                LinearGradient lg4 = new LinearGradient(config.qrcodeOption.w, 0, 0, config.qrcodeOption.h,
                        config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                mPaint.setShader(lg4);
                break;
        }
    }

    private void drawLogo(Canvas mCanvas, QrcodeConfig config) {
        // Text is drawn after the image, so a logo text lands over a logo image.
        drawImageLogo(mCanvas, config);
        drawTextLogo(mCanvas, config);
    }

    private void drawImageLogo(Canvas mCanvas, QrcodeConfig config) {
        Bitmap logo = config.logoOption.logoBitmap;
        if (logo == null) {
            return;
        }
        int viewWidth = config.qrcodeOption.w;
        int viewHeight = config.qrcodeOption.h;

        float bitmapWidth = logo.getWidth();
        float bitmapHeight = logo.getHeight();
        // Only a centred square of the logo is used: for a 200x120 logo the side is 120,
        // offsetX=40, offsetY=0, giving source rect (40,0,160,120).
        float bitmapSize = Math.min(bitmapWidth, bitmapHeight);

        int offsetX = (int) ((bitmapWidth - bitmapSize) * 1f / 2);
        int offsetY = (int) ((bitmapHeight - bitmapSize) * 1f / 2);
        Rect rect1 = new Rect(offsetX, offsetY, (int) (bitmapSize+offsetX), (int) (bitmapSize+offsetY));

        int width = config.logoOption.logoWidth;
        // Maps the cropped side onto logoWidth; with the 120-pixel crop and logoWidth 60, scale is
        // 0.5.
        float scale = width * 1.0f/ bitmapSize;
        RectF rect2 = new RectF();
        // The destination is a logoWidth square centred in the configured view size; the halving
        // is done in integer arithmetic before storing into the float.
        rect2.left = (viewWidth - width) / 2;
        rect2.top = (viewHeight - width) / 2;
        rect2.right = rect2.left + width;
        rect2.bottom = rect2.top + width;

        switch (config.logoOption.logoStyle) {
            case 0:
                break;
            case 1:
                mCanvas.drawBitmap(logo, rect1, rect2, mLogoImagePaint);
                break;
            case 2:
                // A white square one pixel larger on each side is painted first, framing the logo;
                // the colour is set again because the paint keeps state between calls.
                RectF rectF = new RectF(rect2.left - 1, rect2.top - 1,
                        rect2.right + 1, rect2.bottom + 1);
                mLogoImagePaint.setColor(Color.WHITE);
                mCanvas.drawRect(rectF, mLogoImagePaint);
                mCanvas.drawBitmap(logo, rect1, rect2, mLogoImagePaint);
                break;
            case 3:
                // Style 3 strokes a 2-pixel white rounded border, then fills an inset rounded rect
                // textured with the logo through a BitmapShader.
                mLogoImagePaint.setStyle(Paint.Style.STROKE);
                mLogoImagePaint.setStrokeWidth(2);
                mCanvas.drawRoundRect(rect2, 3, 3, mLogoImagePaint);
                mCanvas.save();
                BitmapShader shader = new BitmapShader(logo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // Translating by the crop origin and then scaling puts the crop's corner at 0,0
                // and its side at logoWidth, matching the canvas translation below.
                matrix.postTranslate(-rect1.left, -rect1.top);
                matrix.postScale(scale, scale);
                shader.setLocalMatrix(matrix);
                mLogoImagePaint.setStyle(Paint.Style.FILL);
                mLogoImagePaint.setShader(shader);
                mCanvas.translate(rect2.left, rect2.top);

                // Insetting by one pixel keeps the logo fill inside the stroked border.
                mCanvas.drawRoundRect(new RectF(1, 1, rect2.width() - 1, rect2.height() - 1), 3, 3, mLogoImagePaint);
                // The shader is cleared and style was reset to FILL above, so later draws with
                // this paint start plain.
                mLogoImagePaint.setShader(null);
                mCanvas.restore();
                break;

        }
    }

    private void drawTextLogo(Canvas mCanvas, QrcodeConfig config) {
        String text = config.logoOption.logoText;
        // Null or empty text draws nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mLogoPaint.setTextSize(config.logoOption.textSize);
        mLogoPaint.setColor(config.logoOption.textColor);

        Rect rect = new Rect();
        mLogoPaint.getTextBounds(text, 0, text.length(), rect);
        int w = rect.width();
        int h = rect.height();

        Paint.FontMetrics fontMetrics = mLogoPaint.getFontMetrics();
        // Offsets the baseline so the font box is vertically centred on the view: with ascent -30
        // and descent 8, v=19-8=11, so the box spans h/2-19 to h/2+19.
        float v = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;

        // The horizontal position uses integer halves: view width 500 and text width 81 put the
        // text at x=210.
        mCanvas.drawText(text, config.qrcodeOption.w / 2 - w / 2, config.qrcodeOption.h / 2 + (int) v, mLogoPaint);
    }

    /**
     * A background bitmap is scaled to cover the whole view keeping its aspect ratio, centred,
     * with overflow cut off by the canvas edges; without one, bgColor fills the canvas.
     */
    private void drawBack(Canvas mCanvas, QrcodeConfig config) {
        if (config.qrcodeOption.bgBitmap != null) {
            Bitmap bitmap = config.qrcodeOption.bgBitmap;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int realW = config.qrcodeOption.w;
            int realH = config.qrcodeOption.h;

            float ratio = w * 1f / h;
            int sW, sH;

            // A 400x200 bitmap in a 300x300 view has ratio 2, so it is drawn 600x300 at left=-150,
            // top=0; equal ratios take the else branch and fit exactly.
            if (ratio > 1f * realW / realH) {
                sW = (int) (realH * ratio);
                sH = realH;
            } else {
                sW = realW;
                sH = (int) (realW / ratio);
            }
            int left = (realW - sW) / 2;
            int top = (realH - sH) / 2;
            mCanvas.drawBitmap(bitmap, null, new RectF(left, top, left + sW, top + sH), null);
        } else {
            mCanvas.drawColor(config.qrcodeOption.bgColor);
        }
    }

    /**
     * Draws every module whose matrix value is set or unset, choosing the look from qrStyle and
     * enableMask; finder-pattern areas are drawn separately.
     */
    private void drawCode(Canvas mCanvas, QrcodeConfig config, ByteMatrix matrix, int denominator,
                          int left, int top, int oldW, int oldH, float size) {

        // A quarter module: masked marks cover the middle half of the cell, and masked circles use
        // it as the smaller radius.
        float temp = size * 1f / 4;

        // Here x is the row and y the column, so matrix.get(y, x) reads column y of row x.
        for (int x = 0; x < oldH; x++) {
            for (int y = 0; y < oldW; y++) {
                float xpos = Math.round(y * size + left);
                float ypos = Math.round(x * size + top);
                // The far edge is rounded from the next cell's position, so adjacent unmasked
                // squares and style 3 bitmaps meet without gaps from rounding.
                float xpos1 = Math.round(left + (y + 1) * size);
                float ypos1 = Math.round(top + (x + 1) * size);
                DetectLocation location = inDetectCornerArea(y, x, oldW, oldH, denominator);
                if (matrix.get(y, x) == 0x00) {
                    if (location.detectedArea()) {
                        // finder patterns are drawn as a whole by drawDetectImg
                    } else if (config.qrcodeOption.enableMask) {
                        // Masked light modules get a translucent white cell with a solid white
                        // centre, or for style 1 a white quarter-radius dot under a translucent
                        // half-radius circle; style 3 draws nothing for light modules.
                        switch (config.qrcodeOption.qrStyle) {
                            case 0:
                            case 2:
                                mMaskPaint.setColor(mMaskBlankColor);
                                mCanvas.drawRect(xpos, ypos, xpos + size, ypos + size, mMaskPaint);
                                mMaskPaint.setColor(Color.WHITE);
                                mCanvas.drawRect(xpos + temp, ypos + temp, xpos + 3 * temp, ypos + 3 * temp, mMaskPaint);
                                break;
                            case 1:
                                float temp2 = size * 1f / 2;
                                float xpos2 = xpos + temp2;
                                float ypos2 = ypos + temp2;
                                mMaskPaint.setColor(Color.WHITE);
                                mCanvas.drawCircle(xpos2, ypos2, temp, mMaskPaint);
                                mMaskPaint.setColor(mMaskBlankColor);
                                mCanvas.drawCircle(xpos2, ypos2, temp2, mMaskPaint);
                                break;
                            default:
                                break;
                        }
                    } else{
                        // Without masking, each light module is filled with qrBlankColor over the
                        // background.
                        mTransparentPaint.setColor(config.qrcodeOption.qrBlankColor);
                        mCanvas.drawRect(xpos, ypos, xpos + size, ypos + size, mTransparentPaint);
                    }
                }else{
                    if(location.detectedArea()){
                        // Locks on the String class object, shared by the whole process, so this
                        // draw excludes any other code synchronizing on that same object.
                        synchronized (String.class) {
                            // The column is passed as x and the row as y. The scan is row by row,
                            // so the first dark module met in a finder area is that pattern's
                            // top-left corner, and drawDetectImg draws from there.
                            drawDetectImg(mCanvas, matrix, oldW, oldH, left, top, size, denominator, y, x,
                                    config, location.getPosition());
                        }
                    }else {
                        // Dark modules: style 0 squares, 1 circles, 2 joined liquid shapes, 3 the
                        // configured bitmap stretched per cell; any other style draws nothing.
                        switch (config.qrcodeOption.qrStyle) {
                            case 0:
                                if (config.qrcodeOption.enableMask) {
                                    mMaskPaint.setColor(mMaskValueColor);
                                    mCanvas.drawRect(xpos, ypos, xpos + size, ypos + size, mMaskPaint);
                                    // The masked square style stacks a solid half-size square in
                                    // mPaint on a translucent dark full cell.
                                    mCanvas.drawRect(xpos + temp, ypos + temp, xpos + 3 * temp, ypos + 3 * temp, mPaint);
                                } else {
                                    mCanvas.drawRect(xpos, ypos, xpos1, ypos1, mPaint);
                                }
                                break;
                            case 1:
                                if (config.qrcodeOption.enableMask) {
                                    float temp2 = size * 1f / 2;
                                    float xpos2 = xpos + temp2;
                                    float ypos2 = ypos + temp2;
                                    mMaskPaint.setColor(mMaskValueColor);
                                    // The translucent circle fills the cell, then a quarter-radius
                                    // dot in mPaint is drawn over it.
                                    mCanvas.drawCircle(xpos2, ypos2, temp2, mMaskPaint);
                                    mCanvas.drawCircle(xpos2, ypos2, temp, mPaint);
                                } else {
                                    float temp2 = size * 1f / 2;
                                    mCanvas.drawCircle(xpos + temp2, ypos + temp2, temp2, mPaint);
                                }
                                break;
                            case 2:
                                liquid(mCanvas, mPaint, y, x, left, top, size, matrix);
                                break;
                            case 3:
                                Bitmap qrBitmap = config.qrcodeOption.qrBitmap;
                                if (qrBitmap != null) {
                                    mCanvas.drawBitmap(qrBitmap, null, new RectF(xpos, ypos, xpos1, ypos1), null);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Here x1 is the column and y1 the row. A dark module becomes a square whose corners are
     * rounded only where it has no dark neighbour. A light module between two dark neighbours gets
     * filled corner pieces that join them.
     */
    private void liquid(Canvas mCanvas, Paint mPaint, int x1, int y1, int left, int top, float pixel, ByteMatrix matrix) {
        int matrixW = matrix.getWidth();
        int matrixH = matrix.getHeight();
        // Corner radius is a quarter module, truncated: size 14.4 gives 7.2*0.5=3.6, so radius 3.
        int radius = (int) ((pixel * 1f / 2) * 0.5f);

        int c1 = x1 - 1;
        int c2 = x1 + 1;
        int r1 = y1 - 1;
        int r2 = y1 + 1;

        // Cell edges are truncated to whole pixels from the shared origin, so neighbouring cells
        // compute the same edge.
        int cl = (int) (left + x1 * pixel);
        int cr = (int) (left + c2 * pixel);
        int ct = (int) (top + y1 * pixel);
        int cb = (int) (top + r2 * pixel);

        // Flags for dark left, top, right and bottom neighbours; positions outside the matrix
        // count as light.
        int l_x = (c1 >= 0) && matrix.get(c1, y1) == 1 ? 1 : 0;
        int t_x = (r1 >= 0) && matrix.get(x1, r1) == 1 ? 1 : 0;
        int r_x = (c2 < matrixW) && matrix.get(c2, y1) == 1 ? 1 : 0;
        int b_x = (r2 < matrixH) && matrix.get(x1, r2) == 1 ? 1 : 0;

        if (matrix.get(x1, y1) == 1) {
            // A corner is rounded only if both edge neighbours beside it and the diagonal
            // neighbour are light, so a single module gets four rounded corners.
            boolean lt = (t_x == 0 && l_x == 0) && !((c1 >= 0 && r1 >= 0) && matrix.get(c1, r1) == 1);
            boolean rt = (t_x == 0 && r_x == 0) && !((c2 < matrixW && r1 >= 0) && matrix.get(c2, r1) == 1);
            boolean rb = (b_x == 0 && r_x == 0) && !((c2 < matrixW && r2 < matrixH) && matrix.get(c2, r2) == 1);
            boolean lb = (b_x == 0 && l_x == 0) && !((c1 >= 0 && r2 < matrixH) && matrix.get(c1, r2) == 1);
            Path path = new Path();
            // The outline runs clockwise from the left edge, replacing each rounded corner with a
            // quarter arc and keeping sharp corners as plain line joins.
            if (lt) {
                path.moveTo(cl, ct + radius);
                path.arcTo(new RectF(cl, ct, (cl + 2 * radius), (ct + 2 * radius)), -180, 90, false);
            } else {
                path.moveTo(cl, ct);
            }

            if (rt) {
                path.lineTo(cr - radius, ct);
                path.arcTo(new RectF(cr - 2 * radius, ct, cr, (ct + 2 * radius)), -90, 90, false);
            } else {
                path.lineTo(cr, ct);
            }

            if (rb) {
                path.lineTo(cr, cb - radius);
                path.arcTo(new RectF((cr - 2 * radius), (cb - 2 * radius), cr, cb), 0, 90, false);
            } else {
                path.lineTo(cr, cb);
            }

            if (lb) {
                path.lineTo(cl + radius, cb);
                path.arcTo(new RectF(cl, (cb - 2 * radius), (cl + 2 * radius), cb), 90, 90, false);
            } else {
                path.lineTo(cl, cb);
            }

            path.close();
            mCanvas.drawPath(path, mPaint);
        } else {
            // Each piece runs from the corner along both edges and returns by a counter-clockwise
            // quarter arc, filling the area between the cell corner and the arc.
            if (t_x != 0 && l_x != 0) {
                Path path = new Path();
                path.moveTo(cl, ct + radius);//移动起始位置
                path.lineTo(cl, ct);//画线
                path.lineTo(cl + radius, ct);//画线
                path.arcTo(new RectF(cl, ct, (cl + 2 * radius), (ct + 2 * radius)), -90, -90, false);//绘制圆弧
                path.close();
                mCanvas.drawPath(path, mPaint);
            }

            if (t_x != 0 && r_x != 0) {
                Path path = new Path();
                path.moveTo(cr - radius, ct);//移动起始位置
                path.lineTo(cr, ct);//画线
                path.lineTo(cr, ct + radius);//画线
                path.arcTo(new RectF((cr - 2 * radius), ct, cr, ct + 2 * radius), 0, -90, false);//绘制圆弧
                path.close();
                mCanvas.drawPath(path, mPaint);
            }
            if (b_x != 0 && r_x != 0) {
                Path path = new Path();
                path.moveTo(cr, cb - radius);//移动起始位置
                path.lineTo(cr, cb);//画线
                path.lineTo(cr - radius, cb);//画线
                path.arcTo(new RectF((cr - 2 * radius), cb - 2 * radius, cr, cb), 90, -90, false);//绘制圆弧
                path.close();
                mCanvas.drawPath(path, mPaint);
            }
            if (b_x != 0 && l_x != 0) {
                Path path = new Path();
                path.moveTo(cl + radius, cb);//移动起始位置
                path.lineTo(cl, cb);//画线
                path.lineTo(cl, cb - radius);//画线
                path.arcTo(new RectF(cl, cb - 2 * radius, cl + 2 * radius, cb), 180, -90, false);//绘制圆弧
                path.close();
                mCanvas.drawPath(path, mPaint);
            }
        }
    }

    /**
     * Here x is the column and y the row of the pattern's top-left module. The pattern is drawn as
     * one denominator-wide square by the configured shape. Its modules are then zeroed so the rest
     * of the scan treats them as light.
     */
    private void drawDetectImg(Canvas mCanvas, ByteMatrix matrix, int oldW, int oldH, int left, int top,
                               float size, int denominator, int x, int y, QrcodeConfig config, int position) {
        float cl = left + x * size;
        // cl is the left edge and cr the top edge of the pattern square; real is its side, such as
        // 7 x 14.4 = 100.8 pixels.
        float cr = top + y * size;
        float real = denominator * size;
        ///如果都是黑色的情况就当一个区域来画（实心）
        config.detectOption.qrcodeDetectShape.innerType = config.detectOption.detectInnerShape;
        config.detectOption.qrcodeDetectShape.outerType = config.detectOption.detectOuterShape;
        // Only when inner and outer colours are both opaque black is the shape drawn with mPaint,
        // so it takes the module colour or gradient; otherwise mDetectPaint is passed with the
        // last flag false.
        if (config.detectOption.detectInnerColor == Color.BLACK) {
            if (config.detectOption.detectOuterColor == Color.BLACK) {
                config.detectOption.qrcodeDetectShape.draw(mCanvas, mPaint, config, size, cl, cr, cl + real, cr + real, position, true);
            } else {
                config.detectOption.qrcodeDetectShape.draw(mCanvas, mDetectPaint, config, size, cl, cr, cl + real, cr + real, position, false);
            }
        } else {
            config.detectOption.qrcodeDetectShape.draw(mCanvas, mDetectPaint, config, size, cl, cr, cl + real, cr + real, position, false);
        }
        // Modifies the matrix in place, which is the one held by the encoded QRCode.
        for (int i = 0; i < denominator; i++) {
            for (int j = 0; j < denominator; j++) {
                matrix.set(x + i, y + j, 0);
            }
        }
    }

    
    /**
     * x is the column and y the row; only the top-left, bottom-left and top-right corner squares
     * match, the three corners where QR codes place finder patterns.
     */
    private static DetectLocation inDetectCornerArea(int x, int y, int w, int h, int small) {
        if (x < small && y < small) {
            return DetectLocation.LT;
        } else if (x < small && y >= h - small) {
            return DetectLocation.LD;
        } else if (x >= w - small && y < small) {
            return DetectLocation.RT;
        } else {
            return DetectLocation.NONE;
        }
    }

    /**
     * True for any module on column 0, small-1, w-small or w-1, or on the matching rows; for w=21
     * and small=7 those columns are 0, 6, 15 and 20, along their full length.
     */
    private static boolean inOuterDetectCornerArea(int x, int y, int w, int h, int small) {
        if (x == 0 || x == small - 1 || x == w - 1 || x == w - small) {
            return true;
        }
        return y == 0 || y == small - 1 || y == h - 1 || y == h - small;
    }

}
