package com.brivaza.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: its background colour, framed by a thin grey line so white shows too.
 */
public class ColorView extends View {

    private final Paint mFrame = new Paint();

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrame.setStyle(Paint.Style.STROKE);
        mFrame.setColor(Color.LTGRAY);
        mFrame.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mFrame);
    }
}
