/*
 * Renders a QR code onto a caller-supplied Canvas: draw() encodes the configured message with
 * ZXing, works out a square cell size and centring offsets, then paints in a fixed order
 * (background, modules, logo) so each layer covers the one before. Colour and gradient state lives
 * in mPaint and the other Paint fields, which persist between calls. drawCode walks the module
 * matrix row by row. It hands each finder corner block to drawDetectImg once, and drawDetectImg
 * then zeroes that block in the matrix so its remaining cells are skipped. Dark cells in the
 * liquid style are shaped by liquid() from their neighbours.
 */
package com.brivaza.qrcode.features.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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

import java.util.HashMap;

public class QRCodeDrawer {

    /**
     * ARGB colours with low alpha, laid over blank and dark cells when mask mode is on.
     */
    private int mMaskBlankColor = 0x30FFFFFF;
    private int mMaskValueColor = 0x203E3E3E;

    private Paint mPaint = new Paint();
    private Paint mDetectPaint;
    private Paint mLogoPaint;
    private Paint mLogoImagePaint;
    private Paint mTransparentPaint;
    private Paint mDetectImagePaint;
    private Paint mMaskPaint;
    private Paint mBackPaint;

    private Canvas mCanvas;
    /**
     * Returned by draw; no shown method assigns it.
     */
    private Bitmap mBitmap;


    public QRCodeDrawer() {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);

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

        mBackPaint = new Paint();
        mBackPaint.setDither(true);
    }


    /**
     * Encoding failure returns null before anything is drawn; otherwise the canvas is painted in
     * place and the layer order matters, since the logo must land on top of the modules.
     */
    public Bitmap draw(QrcodeConfig config, Canvas canvas) {


        QRCode qrCode = null;
        HashMap hints = new HashMap();
        //设置编码是第一个注意的
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            // The UTF-8 character-set hint makes text outside ISO-8859-1 encode as UTF-8 bytes
            // instead of ZXing's default charset.
            qrCode = Encoder.encode(config.qrcodeOption.msg, config.qrcodeOption.errorGrade, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Nothing is drawn when the message can't be encoded.
        if (qrCode == null) {
            return null;
        }
        //图片基本信息设置
        float qrW = config.qrcodeOption.w.intValue();
        float qrH = config.qrcodeOption.h.intValue();
        ByteMatrix matrix = qrCode.getMatrix();
        int qrCodeWidth = matrix.getWidth();
        int qrCodeHeight = matrix.getHeight();
        // Requested sizes smaller than the module count are raised to it, so a cell is at least
        // about one pixel.
        float W = Math.max(qrCodeWidth, qrW);
        float H = Math.max(qrCodeHeight, qrH);

        //每个小格子
        float per = Math.min((W - 2 * config.qrcodeOption.padding) / qrCodeWidth, (H - 2 * config.qrcodeOption.padding) / qrCodeHeight);
        //左上角空留宽
        int clearLeft = (int) ((W - qrCodeWidth * per) / 2);
        int clearTop = (int) ((H - qrCodeHeight * per) / 2);

        mCanvas = canvas;

        //在二维码数据中检测是否存在识别条,有的话就要变成7*7这么大的区域

        int detectBlockRange = matrix.get(0, 5) == 1 ? 7 : 5;

        processPaint(config, mCanvas);
        drawBack(mCanvas, config);
        drawCode(mCanvas, config, matrix, detectBlockRange, clearLeft, clearTop, qrCodeWidth, qrCodeHeight, per);
        drawLogo(mCanvas, config);


        return mBitmap;

    }

    /**
     * Only when gradientColor differs from qrColor is a shader installed. Styles 1-5 are radial,
     * horizontal, vertical, top-left to bottom-right and top-right to bottom-left, all sized to
     * w×h. Style values outside 0-5 leave whatever shader or colour an earlier call set.
     */
    private void processPaint(QrcodeConfig config, Canvas mCanvas) {
        //绘制画笔

        if (config.qrcodeOption.gradientColor == config.qrcodeOption.qrColor) {
            mPaint.setShader(null);
            mPaint.setColor(config.qrcodeOption.qrColor);
        } else {

            switch (config.qrcodeOption.gradientStyle) {
                case 0:
                    mPaint.setShader(null);
                    mPaint.setColor(config.qrcodeOption.qrColor);
                    break;
                case 1:
                    // w and h are Integers, so the halves use integer division; e.g. w=301 gives a
                    // centre at 150.
                    RadialGradient radialGradient = new RadialGradient(config.qrcodeOption.w / 2, config.qrcodeOption.h / 2, config.qrcodeOption.h / 2, new int[]{config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor}, null, Shader.TileMode.CLAMP);
                    mPaint.setShader(radialGradient);
                    break;
                case 2:
                    LinearGradient linearGradientHorizontal = new LinearGradient(0, config.qrcodeOption.h / 2, config.qrcodeOption.w, config.qrcodeOption.h / 2, config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                    mPaint.setShader(linearGradientHorizontal);
                    break;
                case 3:
                    LinearGradient linearGradientVertical = new LinearGradient(config.qrcodeOption.w / 2, 0, config.qrcodeOption.w / 2, config.qrcodeOption.h, config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                    mPaint.setShader(linearGradientVertical);
                    break;
                case 4:
                    LinearGradient linearGradientLeftUp2RightDown = new LinearGradient(0, 0, config.qrcodeOption.w, config.qrcodeOption.h, config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                    mPaint.setShader(linearGradientLeftUp2RightDown);
                    break;
                case 5:
                    LinearGradient linearGradientRightUp2LeftDown = new LinearGradient(config.qrcodeOption.w, 0, 0, config.qrcodeOption.h, config.qrcodeOption.qrColor, config.qrcodeOption.gradientColor, Shader.TileMode.MIRROR);
                    mPaint.setShader(linearGradientRightUp2LeftDown);
                    break;
            }
        }


    }


    private void drawLogo(Canvas mCanvas, QrcodeConfig config) {
        drawImageLogo(mCanvas, config);
        drawTextLogo(mCanvas, config);
    }


    /**
     * The logo is the centred square crop of the source bitmap, a = the shorter side, scaled into
     * a logoWidth square centred on w×h. For example, a 200x100 logo has a=100, srcL=50, and
     * logoWidth 50 gives scaleW 0.5.
     */
    private void drawImageLogo(Canvas mCanvas, QrcodeConfig config) {


        Bitmap srcBitmap = config.logoOption.logoBitmap;
        if (srcBitmap != null) {
            int qrcodeWidth = config.qrcodeOption.w;
            int qrcodeHeight = config.qrcodeOption.h;

            float srcW = srcBitmap.getWidth();
            float srcH = srcBitmap.getHeight();

            float a = Math.min(srcW, srcH);
            float b = Math.max(srcW, srcH);

            int srcL = (int) ((srcW - a) / 2);
            int srcT = (int) ((srcH - a) / 2);

            Rect srcBound = new Rect(srcL, srcT, (int) (srcL + a), (int) (srcT + a));

            int logoWidth = config.logoOption.logoWidth;
            float scaleW = logoWidth * 1.0f / a;

            RectF desDstRectF = new RectF();
            desDstRectF.left = (qrcodeWidth - logoWidth) / 2;
            desDstRectF.top = (qrcodeHeight - logoWidth) / 2;
            desDstRectF.right = desDstRectF.left + logoWidth;
            desDstRectF.bottom = desDstRectF.top + logoWidth;

            switch (config.logoOption.logoStyle) {
                case 0:
                    break;
                case 1:
                    mCanvas.drawBitmap(srcBitmap, srcBound, desDstRectF, mLogoImagePaint);
                    break;
                case 2:
                    // Style 2 puts a white rectangle one pixel larger on each side under the logo,
                    // giving a thin border.
                    RectF outRect = new RectF(desDstRectF.left - 1, desDstRectF.top - 1, desDstRectF.right + 1, desDstRectF.bottom + 1);
                    mLogoImagePaint.setColor(Color.WHITE);
                    mCanvas.drawRect(outRect, mLogoImagePaint);
                    mCanvas.drawBitmap(srcBitmap, srcBound, desDstRectF, mLogoImagePaint);
                    break;
                case 3:
                    // Style 3 strokes a rounded frame, then fills a 1px-inset rounded rect with
                    // the logo as a shader.
                    mLogoImagePaint.setStyle(Paint.Style.STROKE);
                    mLogoImagePaint.setStrokeWidth(2);
                    mCanvas.drawRoundRect(desDstRectF, 3, 3, mLogoImagePaint);

                    //画布的保存和恢复
                    mCanvas.save();

                    //图片渲染
                    BitmapShader bitmapShader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    // Translation comes first so the crop's top-left maps to the origin; scaling
                    // then makes the crop's side exactly logoWidth, matching the canvas
                    // translation below.
                    matrix.postTranslate(-srcBound.left, -srcBound.top);
                    matrix.postScale(scaleW, scaleW);
                    bitmapShader.setLocalMatrix(matrix);

                    mLogoImagePaint.setStyle(Paint.Style.FILL);
                    mLogoImagePaint.setShader(bitmapShader);
                    mCanvas.translate(desDstRectF.left, desDstRectF.top);
                    RectF srcrect = new RectF(1, 1, desDstRectF.width() - 1, desDstRectF.height() - 1);
                    mCanvas.drawRoundRect(srcrect, 3, 3, mLogoImagePaint);
                    mLogoImagePaint.setShader(null);

                    // restore undoes the translate so later drawing uses the original coordinates.
                    mCanvas.restore();
                    break;
            }
        }


    }

    private void drawTextLogo(Canvas mCanvas, QrcodeConfig config) {
        String text = config.logoOption.logoText;
        if (!TextUtils.isEmpty(text)) {
            mLogoPaint.setTextSize(config.logoOption.textSize);
            mLogoPaint.setColor(config.logoOption.textColor);
            Rect textRect = new Rect();
            mLogoPaint.getTextBounds(text, 0, text.length(), textRect);
            int textWidth = textRect.width();
            int textHeight = textRect.height();

            Paint.FontMetrics fontMetrics = mLogoPaint.getFontMetrics();
            float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
            // Shifts the baseline so the middle of the ascent-to-descent span sits at the centre;
            // e.g. ascent -28 and descent 7 give 35/2-7=10.
            int offY = (int) (fontTotalHeight / 2 - fontMetrics.descent);

            // Horizontal centring uses the measured glyph bounds width with integer halves.
            mCanvas.drawText(text, config.qrcodeOption.w / 2 - textWidth / 2, config.qrcodeOption.h / 2 + offY, mLogoPaint);
        }

    }

    /**
     * 绘制背景：有背景图时绘制背景图，否则填充背景色
     */
    private void drawBack(Canvas mCanvas, QrcodeConfig config) {
        if (config.qrcodeOption.bgBitmap != null) {
            Bitmap bitmap = config.qrcodeOption.bgBitmap;
            //底
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int desWidth = config.qrcodeOption.w;
            int desHeight = config.qrcodeOption.h;
            int dstWidth, dstHeight;
            int dstL, dstT;
            // For w=h=300 both branches give a 300x300 destination at 0,0.
            float srcProportion = srcWidth * 1.0f / srcHeight;
            float desProportion = desWidth * 1.0f / desHeight;
            if (srcProportion > desProportion) {
                dstWidth = (int) (desHeight * desProportion);
                dstHeight = desHeight;
            } else {
                dstHeight = (int) (desWidth / desProportion);
                dstWidth = desWidth;
            }
            dstL = (desWidth - dstWidth) / 2;
            dstT = (desHeight - dstHeight) / 2;

            //居中裁剪出正方形区域
            int minLen = Math.min(srcWidth, srcHeight);
            int srcL = (srcWidth - minLen) / 2;
            int srcT = (srcHeight - minLen) / 2;


            Rect bitmapSrcRect = new Rect(srcL, srcT, srcL + minLen, srcT + minLen);

            RectF desBack = new RectF(dstL, dstT, dstL + dstWidth, dstT + dstHeight);
            mCanvas.drawBitmap(bitmap, bitmapSrcRect, desBack, null);
        } else {
            mBackPaint.setColor(config.qrcodeOption.bgColor);
            RectF rectF = new RectF(0, 0, config.qrcodeOption.w, config.qrcodeOption.h);
            mCanvas.drawRect(rectF, mBackPaint);
        }


    }

    /**
     * Loop variable x is the row and y the column, so the matrix is read as get(column, row) and
     * the same order is passed to the corner test, drawDetectImg and liquid. Rounding the cell
     * edges lets neighbouring cells share exact pixel edges.
     */
    private void drawCode(Canvas mCanvas, QrcodeConfig config, ByteMatrix matrix, int detectBlockRange, int clearLeft, int clearTop, int qrCodeWidth, int qrCodeHeight, float per) {
        float desLeft, desRight, desTop, desBottom;
        for (int x = 0; x < qrCodeHeight; x++) {
            for (int y = 0; y < qrCodeWidth; y++) {
                desTop = Math.round(clearTop + x * per);
                desLeft = Math.round(clearLeft + y * per);
                desRight = Math.round(clearLeft + (y + 1) * per);
                desBottom = Math.round(clearTop + (x + 1) * per);
                DetectLocation detectLocation = inDetectCornerArea(y, x, qrCodeWidth, qrCodeHeight, detectBlockRange);
                if (matrix.get(y, x) == 0) {
                    //空白点，识别区内的不绘制
                    if (!detectLocation.detectedArea()) {
                        // In mask mode, blank cells get a translucent light cell with a white
                        // core; for dots, the white core circle goes down before the translucent
                        // circle covers it.
                        if (config.qrcodeOption.enableMask) {
                            switch (config.qrcodeOption.qrStyle) {
                                case 0://方块
                                case 2://液滴
                                    mMaskPaint.setColor(mMaskBlankColor);
                                    mCanvas.drawRect(desLeft, desTop, desLeft + per, desTop + per, mMaskPaint);

                                    mMaskPaint.setColor(Color.WHITE);
                                    mCanvas.drawRect(desLeft + per / 4, desTop + per / 4, desLeft + 3 * per / 4, desTop + 3 * per / 4, mMaskPaint);
                                    break;
                                case 1://点
                                    //先绘制背景色
                                    float l = desLeft + per / 2;
                                    float t = desTop + per / 2;
                                    mMaskPaint.setColor(Color.WHITE);
                                    mCanvas.drawCircle(l, t, per / 4, mMaskPaint);
                                    // 再绘制透明度
                                    mMaskPaint.setColor(mMaskBlankColor);
                                    mCanvas.drawCircle(l, t, per / 2, mMaskPaint);
                                    break;
                                case 3://图片
                                    break;
                            }

                        } else {
                            // Without mask, blank cells are filled with qrBlankColor, which
                            // defaults to transparent.
                            mTransparentPaint.setColor(config.qrcodeOption.qrBlankColor);
                            mCanvas.drawRect(desLeft, desTop, desLeft + per, desTop + per, mTransparentPaint);
                        }
                    }

                } else {
                    // A finder block is drawn whole at the first dark cell met in its corner;
                    // drawDetectImg then zeroes the block, so its later cells fall into the blank
                    // branch and are skipped there.
                    if (detectLocation.detectedArea()) {
                        //在边角识别范围内
                        synchronized (String.class) {
                            drawDetectImg(mCanvas, matrix, qrCodeWidth, qrCodeHeight, clearLeft, clearTop, per, detectBlockRange, y, x, config, detectLocation.getPosition());
                        }


                    } else {
                        //不在边角识别范围内，直接画

                        //根据风格，获取
                        switch (config.qrcodeOption.qrStyle) {
                            case 0:
                                // With mask, a dark cell is a translucent dark full square plus a
                                // half-size core in the QR paint.
                                if (config.qrcodeOption.enableMask) {
                                    mMaskPaint.setColor(mMaskValueColor);
                                    mCanvas.drawRect(desLeft, desTop, desLeft + per, desTop + per, mMaskPaint);
                                    mCanvas.drawRect(desLeft + per / 4, desTop + per / 4, desLeft + 3 * per / 4, desTop + 3 * per / 4, mPaint);
                                } else {
                                    mCanvas.drawRect(desLeft, desTop, desRight, desBottom, mPaint);
                                }
                                break;
                            case 1:
                                if (config.qrcodeOption.enableMask) {
                                    float l = desLeft + per / 2;
                                    float t = desTop + per / 2;
                                    mMaskPaint.setColor(mMaskValueColor);
                                    mCanvas.drawCircle(l, t, per / 2, mMaskPaint);
                                    mCanvas.drawCircle(l, t, per / 4, mPaint);
                                } else {
                                    mCanvas.drawCircle(desLeft + per / 2, desTop + per / 2, per / 2, mPaint);
                                }
                                break;
                            case 2:
                                liquid(mCanvas, mPaint, y, x, clearLeft, clearTop, per, matrix);
                                break;
                            case 3:
                                // Style 3 stamps qrBitmap, stretched to the cell, for each dark
                                // cell; nothing is drawn if it is null.
                                if (config.qrcodeOption.qrBitmap != null) {
                                    mCanvas.drawBitmap(config.qrcodeOption.qrBitmap, null, new RectF(desLeft, desTop, desRight, desBottom), null);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Here x is the column and y the row. R is a quarter of the cell, truncated twice: per=12
     * gives (int)6*0.5=3. A dark cell keeps square corners wherever it touches a dark orthogonal
     * or diagonal neighbour, and rounds a corner only when both sides and the diagonal are light
     * or off the matrix. A light cell gets small concave fillets at corners where two dark
     * orthogonal neighbours meet.
     */
    private void liquid(Canvas canvas, Paint mPaint, int x, int y, int clearLeft, int clearTop, float per, ByteMatrix matrix) {
        int R = (int) ((int) (per / 2) * 0.5f);
        int qrCodeWidth = matrix.getWidth();
        int qrCodeHeight = matrix.getHeight();
        int xmin = x - 1, xmax = x + 1, ymin = y - 1, ymax = y + 1;
        int l = (int) (clearLeft + per * x);
        int t = (int) (clearTop + per * y);
        int r = (int) (clearLeft + per * xmax);
        int b = (int) (clearTop + per * ymax);
        boolean L = xmin >= 0 && matrix.get(xmin, y) == 1;
        boolean U = ymin >= 0 && matrix.get(x, ymin) == 1;
        boolean R0 = xmax < qrCodeWidth && matrix.get(xmax, y) == 1;
        boolean B = ymax < qrCodeHeight && matrix.get(x, ymax) == 1;
        if (matrix.get(x, y) == 1) {
            // Off-matrix neighbours count as light, so cells on the outer edge can still round
            // their outward corners.
            boolean UL = !U && !L && (xmin < 0 || ymin < 0 || matrix.get(xmin, ymin) != 1);
            boolean UR = !U && !R0 && (xmax >= qrCodeWidth || ymin < 0 || matrix.get(xmax, ymin) != 1);
            boolean BR = !B && !R0 && (xmax >= qrCodeWidth || ymax >= qrCodeHeight || matrix.get(xmax, ymax) != 1);
            boolean BL = !B && !L && (xmin < 0 || ymax >= qrCodeHeight || matrix.get(xmin, ymax) != 1);
            // The outline runs clockwise from the top-left, putting in a quarter arc of radius R
            // at each rounded corner and a sharp corner elsewhere.
            Path path = new Path();
            if (UL) {
                path.moveTo(l, t + R);
                path.arcTo(new RectF(l, t, l + R * 2, t + R * 2), -180, 90, false);
            } else {
                path.moveTo(l, t);
            }
            if (UR) {
                path.lineTo(r - R, t);
                path.arcTo(new RectF(r - R * 2, t, r, t + R * 2), -90, 90, false);
            } else {
                path.lineTo(r, t);
            }

            if (BR) {
                path.lineTo(r, b - R);
                path.arcTo(new RectF(r - R * 2, b - R * 2, r, b), 0, 90, false);
            } else {
                path.lineTo(r, b);
            }
            if (BL) {
                path.lineTo(l + R, b);
                path.arcTo(new RectF(l, b - R * 2, l + R * 2, b), 90, 90, false);
            } else {
                path.lineTo(l, b);
            }
            path.close();
            canvas.drawPath(path, mPaint);
        } else {
            if (L && U) {
                // Fills the sliver between the cell corner and a quarter arc, joining the two dark
                // neighbours smoothly.
                Path path = new Path();
                path.moveTo(l, t + R);
                path.lineTo(l, t);
                path.lineTo(l + R, t);
                path.arcTo(new RectF(l, t, l + R * 2, t + R * 2), -90, -90, false);
                path.close();
                canvas.drawPath(path, mPaint);
            }
            if (U && R0) {
                Path path = new Path();
                path.moveTo(r - R, t);
                path.lineTo(r, t);
                path.lineTo(r, t + R);
                path.arcTo(new RectF(r - R * 2, t, r, t + R * 2), 0, -90, false);
                path.close();
                canvas.drawPath(path, mPaint);
            }
            if (B && R0) {
                Path path = new Path();
                path.moveTo(r, b - R);
                path.lineTo(r, b);
                path.lineTo(r - R, b);
                path.arcTo(new RectF(r - R * 2, b - R * 2, r, b), 90, -90, false);
                path.close();
                canvas.drawPath(path, mPaint);
            }
            if (B && L) {
                Path path = new Path();
                path.moveTo(l + R, b);
                path.lineTo(l, b);
                path.lineTo(l, b - R);
                path.arcTo(new RectF(l, b - R * 2, l + R * 2, b), 180, -90, false);
                path.close();
                canvas.drawPath(path, mPaint);
            }
        }
    }


    /**
     * The block spans detectBlockRange cells from the top-left dark cell (x column, y row). Shape
     * types are copied into the shared shape object before drawing. When both finder colours are
     * black the main paint is used, so the finder follows qrColor or the gradient; otherwise
     * mDetectPaint is used, and the final flag tells the shape which case applies.
     */
    private void drawDetectImg(Canvas mCanvas, ByteMatrix matrix, int qrCodeWidth, int qrCodeHeight, int clearLeft, int clearTop, float per, int detectBlockRange, int x, int y, QrcodeConfig config, int position) {
        float desLeft, desRight, desTop, desBottom;

        desTop = clearTop + y * per;
        desLeft = clearLeft + x * per;
        desRight = desLeft + per * detectBlockRange;
        desBottom = desTop + per * detectBlockRange;

        config.detectOption.qrcodeDetectShape.innerType = config.detectOption.detectInnerShape;
        config.detectOption.qrcodeDetectShape.outerType = config.detectOption.detectOuterShape;

        if (config.detectOption.detectInnerColor == Color.BLACK && config.detectOption.detectOuterColor == Color.BLACK) {
            config.detectOption.qrcodeDetectShape.draw(mCanvas, mPaint, config, per, desLeft, desTop, desRight, desBottom, position, true);
        } else {
            config.detectOption.qrcodeDetectShape.draw(mCanvas, mDetectPaint, config, per, desLeft, desTop, desRight, desBottom, position, false);
        }

        for (int i = 0; i < detectBlockRange; i++) {
            for (int j = 0; j < detectBlockRange; j++) {
                //清除矩阵中已绘制的识别区数据
                matrix.set(x + i, y + j, 0);
            }
        }
    }


    /**
     * Only three corners are checked, because QR codes have no finder pattern at bottom-right. For
     * a width of 25 and range 7: LT needs x<7 and y<7, LD needs x<7 and y>=18, RT needs x>=18 and
     * y<7.
     */
    private static DetectLocation inDetectCornerArea(int x, int y, int qrWidth, int qrHeight, int range) {

        if (x < range && y < range) {
            //左上
            return DetectLocation.LT;
        } else if (x < range && y >= qrHeight - range) {
            //左下
            return DetectLocation.LD;
        } else if (x >= qrWidth - range && y < range) {
            //右上
            return DetectLocation.RT;
        }

        return DetectLocation.NONE;
    }


    /**
     * True when x lies on column 0, range-1, width-1 or width-range, or y on the matching rows;
     * e.g. width 25 and range 7 match columns 0, 6, 18 and 24.
     */
    private static boolean inOuterDetectCornerArea(int x, int y, int qrWidth, int qrHeight, int range) {

        if (x == 0 || x == range - 1 || x == qrWidth - 1 || x == qrWidth - range) {

        } else if (y == 0 || y == range - 1 || y == qrHeight - 1 || y == qrHeight - range) {

        } else {
            return false;
        }

        return true;
    }

}
