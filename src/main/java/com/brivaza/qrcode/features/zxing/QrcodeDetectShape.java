/*
 * Draws one finder-pattern marker of a QR code as an outer ring plus a separate inner block, each
 * in one of six shapes chosen by outerType and innerType. draw saves an offscreen layer and fills
 * the outer shape, optionally over a mask. It then clears that shape's interior with a CLEAR
 * transfer mode to leave a ring, fills the inner shape inset by two strokes, and restores the
 * layer. Every shape helper takes left, top, right and bottom edges (named x, y, w, h), except
 * drawOval, which takes a centre and radius. cornerType selects which corner gets the asymmetric
 * treatment.
 */
package com.brivaza.qrcode.features.zxing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import java.io.Serializable;

public class QrcodeDetectShape implements Serializable {
    /**
     * Codes that outerType and innerType are matched against in draw; any other value makes draw
     * skip that part.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_OVAL = 1;
    public static final int SHAPE_ROUND_RECT = 2;
    public static final int SHAPE_OBLIQUE_RECT = 3;
    public static final int SHAPE_ANGEL_RECT = 4;
    public static final int SHAPE_PART_OVAL = 5;


    /**
     * Read on each draw call, so changing it takes effect at the next draw.
     */
    public int outerType;
    public int innerType;

    // A Paint can't be serialized; draw makes it when missing, also after deserialization.
    private transient Paint maskPaint;
    /**
     * Given to maskPaint only when draw creates that paint; a later change does not reach an
     * existing maskPaint.
     */
    private int maskColor = Color.YELLOW;

    public QrcodeDetectShape(int outerType, int innerType) {
        this.outerType = outerType;
        this.innerType = innerType;
    }

    /**
     * Worked example with x=0, y=0, w=70, h=70, stroke=10: the ring covers 0–10 in from each edge,
     * 10–20 is cleared, and a rect inner shape spans 20–50; for ovals the radius is 34, the
     * cleared radius 24 and the inner radius 14.
     */
    public void draw(Canvas canvas,
                     Paint paint,
                     QrcodeConfig qrcodeConfig,
                     float stroke,
                     float x, float y, float w, float h, int cornerType,boolean isSpot) {

        // w and h are right and bottom edges, so (w - x) is the width; centre and radius use only
        // the horizontal extent for the radius, which fits a square box.
        float centerX = x + (w - x) / 2;
        float centerY = y + (h - y) / 2;

        // One pixel less than half the width, so the circle stays one pixel inside the left and
        // right edges.
        float radius = ((w - x) / 2) - 1;

        float radius_inner = radius - stroke * 2;

        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(maskColor);
            maskPaint.setStyle(Paint.Style.FILL);
        }

        // With isSpot set, the caller's current paint colour is kept and used for both ring and
        // inner shape.
        if (!isSpot) {
            paint.setColor(qrcodeConfig.detectOption.detectOuterColor);
        }

        int layerID;
        // The CLEAR steps below erase pixels of this offscreen layer only, so QR content already
        // on the canvas beneath survives; the layer spans the whole code size from qrcodeOption.
        // API 21 and later have the flag-less overload, and older versions need ALL_SAVE_FLAG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layerID = canvas.saveLayer(0f, 0f, qrcodeConfig.qrcodeOption.w, qrcodeConfig.qrcodeOption.h, null);
        } else {
            layerID = canvas.saveLayer(0f, 0f, qrcodeConfig.qrcodeOption.w, qrcodeConfig.qrcodeOption.h, null, Canvas.ALL_SAVE_FLAG);
        }



        // Outer frame: filled shape with its interior cleared, leaving a ring of width "stroke"
        switch (outerType) {
            case SHAPE_RECT:
                // The mask is filled before the outer shape, so the CLEAR step below also erases
                // it inside the inset shape.
                if (qrcodeConfig.qrcodeOption.enableMask)   drawRect(canvas, maskPaint, x, y, w, h);
                drawRect(canvas, paint, x, y, w, h);
                // CLEAR erases everything the inset shape covers, turning the filled shape into a
                // ring of width stroke; the mode is reset right after so the inner shape paints
                // normally and the caller's paint isn't left erasing.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawRect(canvas, paint, x + stroke, y + stroke, w - stroke, h - stroke);
                paint.setXfermode(null);
                break;
            case SHAPE_OVAL:
                if (qrcodeConfig.qrcodeOption.enableMask)   drawOval(canvas, maskPaint, centerX, centerY, radius);
                drawOval(canvas, paint, centerX, centerY, radius);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawOval(canvas, paint, centerX, centerY, radius - stroke);
                paint.setXfermode(null);
                break;
            case SHAPE_ROUND_RECT:
                if (qrcodeConfig.qrcodeOption.enableMask)    drawRoundRect(canvas, maskPaint, x, y, w, h);
                drawRoundRect(canvas, paint, x, y, w, h);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawRoundRect(canvas, paint, x + stroke, y + stroke, w - stroke, h - stroke);
                paint.setXfermode(null);
                break;
            case SHAPE_OBLIQUE_RECT:
                if (qrcodeConfig.qrcodeOption.enableMask)   drawObliqueRoundRect(canvas, maskPaint, x, y, w, h, cornerType);
                drawObliqueRoundRect(canvas, paint, x, y, w, h, cornerType);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The inset cut uses the same cornerType, so the hollow is rounded on the same
                // corners, with a radius recomputed from its smaller width.
                drawObliqueRoundRect(canvas, paint, x + stroke, y + stroke, w - stroke, h - stroke, cornerType);
                paint.setXfermode(null);

                break;
            case SHAPE_ANGEL_RECT:
                if (qrcodeConfig.qrcodeOption.enableMask)   drawAngelRect(canvas, maskPaint, x, y, w, h, cornerType);
                drawAngelRect(canvas, paint, x, y, w, h, cornerType);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawAngelRect(canvas, paint, x + stroke, y + stroke, w - stroke, h - stroke, cornerType);
                paint.setXfermode(null);
                break;
            case SHAPE_PART_OVAL:
                if (qrcodeConfig.qrcodeOption.enableMask)   drawPartOval(canvas, maskPaint, x, y, w, h, cornerType);
                drawPartOval(canvas, paint, x, y, w, h, cornerType);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawPartOval(canvas, paint, x + stroke, y + stroke, w - stroke, h - stroke, cornerType);
                paint.setXfermode(null);
                break;
        }

        if (!isSpot) {
            paint.setColor(qrcodeConfig.detectOption.detectInnerColor);
        }


        // The inner shape is inset by two strokes, leaving a gap one stroke wide between it and
        // the ring.
        switch (innerType) {
            case SHAPE_RECT:
                drawRect(canvas, paint, x + stroke * 2,
                        y + stroke * 2,
                        w - stroke * 2,
                        h - stroke * 2);
                break;
            case SHAPE_OVAL:
                // Uses radius_inner, the outer radius less two strokes, around the same centre.
                drawOval(canvas, paint, centerX, centerY, radius_inner);
                break;
            case SHAPE_ROUND_RECT:
                drawRoundRect(canvas, paint, x + stroke * 2,
                        y + stroke * 2,
                        w - stroke * 2,
                        h - stroke * 2);
                break;
            case SHAPE_OBLIQUE_RECT:
                drawObliqueRoundRect(canvas, paint, x + stroke * 2,
                        y + stroke * 2,
                        w - stroke * 2,
                        h - stroke * 2, cornerType);
                break;
            case SHAPE_ANGEL_RECT:
                drawAngelRect(canvas, paint, x + stroke * 2,
                        y + stroke * 2,
                        w - stroke * 2,
                        h - stroke * 2, cornerType);
                break;
            case SHAPE_PART_OVAL:
                drawPartOval(canvas, paint, x + stroke * 2,
                        y + stroke * 2,
                        w - stroke * 2,
                        h - stroke * 2, cornerType);

                break;
        }

        // Composites the layer, holding ring, mask and inner shape, back onto the canvas and drops
        // the save.
        canvas.restoreToCount(layerID);
    }

    public void drawRect(Canvas canvas, Paint paint, float x, float y, float w, float h) {
        canvas.drawRect(x, y, w, h, paint);
    }

    public void drawRoundRect(Canvas canvas, Paint paint, float x, float y, float w, float h) {
        // The corner radius is a tenth of the width, so a 50-wide box gets corners of radius 5 and
        // an inset cut gets a slightly smaller radius.
        float off = (w - x) / 10;
        RectF rectF = new RectF(x, y, w, h);
        canvas.drawRoundRect(rectF, off, off, paint);
    }

    // cornerType 0 rounds top-left and bottom-right; 1 and 2 round top-right and bottom-left
    public void drawObliqueRoundRect(Canvas canvas, Paint paint, float x, float y, float w, float h, int cornerType) {
        // This is a tenth of the width, as in drawRoundRect. Each addArc begins a new contour, and
        // the following lineTo calls continue from the arc's end; filling closes each contour, so
        // no close() is needed.
        float radius = (w - x) / 10;

        Path path = null;
        if (cornerType == 0) {
            path = new Path();
            // The top-left arc runs from 180 to 270 degrees, then lines go to the square top-right
            // corner and down to the bottom-right arc (0 to 90), then back along the square
            // bottom-left corner.
            path.moveTo(x, y + radius);
            path.addArc(new RectF(x, y, x + 2 * radius, y + 2 * radius), 180, 90);
            path.lineTo(w, y);
            path.lineTo(w, h - radius);
            path.addArc(new RectF(w - 2 * radius, h - 2 * radius, w, h), 0, 90);
            path.lineTo(x, h);
            path.lineTo(x, y + radius);
        } else if (cornerType == 1
                || cornerType == 2) {
            path = new Path();

            path.moveTo(w - radius, y);
            path.addArc(new RectF(w - 2 * radius, y, w, y + 2 * radius), 270, 90);
            path.lineTo(w, y + radius);
            path.lineTo(w, h);

            path.lineTo(x + radius, h);
            path.addArc(new RectF(x, h - 2 * radius, x + 2 * radius, h), 90, 90);
            path.lineTo(x, y);
            path.lineTo(w - radius, y);
        }
        canvas.drawPath(path, paint);
    }

    // Rounds every corner except the one facing the centre of the code (bottom-right, bottom-left or top-right for cornerType 0, 1, 2)
    public void drawAngelRect(Canvas canvas, Paint paint, float x, float y, float w, float h, int cornerType) {
        // Unlike drawObliqueRoundRect, this uses arcTo without forcing a move, so lines and arcs
        // join into one contour that close() completes; a cornerType other than 0, 1 or 2 leaves
        // the path empty and nothing is drawn.
        float radius = (w - x) / 10;

        Path path = new Path();

        if (cornerType == 0) {
            path.moveTo(x, y + radius);
            path.arcTo(new RectF(x, y, x + 2 * radius, y + 2 * radius), 180, 90, false);
            path.lineTo(w - radius, y);
            path.arcTo(new RectF(w - 2 * radius, y, w, y + 2 * radius), 270, 90, false);
            path.lineTo(w, h);
            path.lineTo(x + radius, h);
            path.arcTo(new RectF(x, h - 2 * radius, x + 2 * radius, h), 90, 90, false);
            path.lineTo(x, y + radius);
        } else if (cornerType == 1) {
            path.moveTo(x, y + radius);
            path.arcTo(new RectF(x, y, x + 2 * radius, y + 2 * radius), 180, 90, false);
            path.lineTo(w - radius, y);
            path.arcTo(new RectF(w - 2 * radius, y, w, y + 2 * radius), 270, 90, false);
            path.lineTo(w, h - radius);
            path.arcTo(new RectF(w - 2 * radius, h - 2 * radius, w, h), 0, 90, false);
            path.lineTo(x, h);
            path.lineTo(x, y + radius);
        } else if (cornerType == 2) {
            path.moveTo(x, y + radius);
            path.arcTo(new RectF(x, y, x + 2 * radius, y + 2 * radius), 180, 90, false);
            path.lineTo(w, y);
            path.lineTo(w, h - radius);
            path.arcTo(new RectF(w - 2 * radius, h - 2 * radius, w, h), 0, 90, false);
            path.lineTo(x + radius, h);
            path.arcTo(new RectF(x, h - 2 * radius, x + 2 * radius, h), 90, 90, false);
            path.lineTo(x, y + radius);
        }
        path.close();
        canvas.drawPath(path, paint);
    }


    // Square with one corner replaced by a quarter of the inscribed ellipse, chosen by cornerType
    public void drawPartOval(Canvas canvas, Paint paint, float x, float y, float w, float h, int cornerType) {
        Path path = new Path();
        // Half the width, where the straight edges meet the ellipse. For example, x=0 and w=40
        // give radius 20, and for cornerType 0 the right edge stops at y+20, where the 0-to-90
        // degree arc starts. h is not used here, so lines and arc meet only for a square box.
        float radius = (w - x) / 2;
        if (cornerType == 0) {
            path.moveTo(x, y);
            path.lineTo(w, y);
            path.lineTo(w, y + radius);
            // The arc comes from the ellipse inscribed in the whole box, so the rounded corner is
            // a quarter of it: bottom-right here, bottom-left for 1, top-right for 2; any other
            // cornerType leaves the path empty.
            path.arcTo(new RectF(x, y, w, h), 0, 90, false);
            path.lineTo(x, h);
            path.lineTo(x, y);
        } else if (cornerType == 1) {
            path.moveTo(x, y);
            path.lineTo(w, y);
            path.lineTo(w, h);
            path.lineTo(w - radius, h);
            path.arcTo(new RectF(x, y, w, h), 90, 90, false);
            path.lineTo(x, y + radius);
            path.lineTo(x, y);
        } else if (cornerType == 2) {
            path.moveTo(x, y);
            path.lineTo(x + radius, y);
            path.arcTo(new RectF(x, y, w, h), 270, 90, false);
            path.lineTo(w, y + radius);
            path.lineTo(w, h);
            path.lineTo(x, h);
            path.lineTo(x, y);
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Takes a centre and radius rather than box edges like the other helpers.
     */
    public void drawOval(Canvas canvas, Paint paint, float x, float y, float r) {
        canvas.drawCircle(x, y, r, paint);
    }

}
