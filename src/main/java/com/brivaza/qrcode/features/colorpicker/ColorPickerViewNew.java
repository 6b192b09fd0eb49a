/*
 * Keeps the colour as HSV in mHsv. onDraw paints the saturation/brightness square over the left
 * 80% of the width, a hue strip over the right 15%, and markers at the current values. A touch
 * decides on ACTION_DOWN whether the gesture edits the hue or the square. Every touch event then
 * writes mHsv, redraws and reports the RGB colour. setColor changes the state without notifying.
 */
package com.brivaza.qrcode.features.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/brightness square on the left and a hue strip on the right. Touching
 * either changes the colour and tells the listener.
 */
public class ColorPickerViewNew extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue 0–360 and saturation and value 0–1; starts at full red.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;
    private boolean mTouchHue;

    public ColorPickerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarker.setStyle(Paint.Style.STROKE);
        mMarker.setStrokeWidth(4);
        mMarker.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    private int getColor() {
        return Color.HSVToColor(mHsv);
    }

    /**
     * The gap between 80% and 85% of the width is not drawn; a touch starting there edits the
     * square, with the saturation clamped to 1.
     */
    private float hueLeft() {
        return getWidth() * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float squareRight = getWidth() * 0.8f;
        int hueColor = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        Shader value = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying white-to-black (down) by white-to-hue (across) gives white top-left, the
        // pure hue top-right and black along the bottom.
        Shader saturation = new LinearGradient(0, 0, squareRight, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, squareRight, getHeight(), mPaint);
        int[] hues = new int[7];
        // Seven stops at 0, 60 … 300 and 360 % 360 = 0, so the strip starts and ends red.
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f % 360, 1f, 1f});
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueLeft(), 0, getWidth(), getHeight(), mPaint);
        mPaint.setShader(null);
        // E.g. width 500 (square 400), height 200, s 0.5, v 0.25: the marker sits at (200, 150).
        canvas.drawCircle(mHsv[1] * squareRight, (1 - mHsv[2]) * getHeight(), 12, mMarker);
        float hueY = mHsv[0] / 360f * getHeight();
        canvas.drawRect(hueLeft(), hueY - 3, getWidth(), hueY + 3, mMarker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Chosen only on down, so a drag that crosses into the other region keeps editing the
            // same one.
            mTouchHue = event.getX() >= hueLeft();
        }
        // Touch height as 0–1, clamped; y 50 of 200 gives 0.25, i.e. hue 90 or value 0.75.
        float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
        if (mTouchHue) {
            // The cap keeps the hue below 360.
            mHsv[0] = Math.min(359.9f, y * 360f);
        } else {
            mHsv[1] = Math.max(0, Math.min(1, event.getX() / (getWidth() * 0.8f)));
            mHsv[2] = 1 - y;
        }
        invalidate();
        // Called on every down, move and up, so listeners get many calls per drag.
        if (mListener != null) mListener.onColorChanged(getColor());
        return true;
    }
}
