package com.brivaza.gifmaker.sticker;

import android.graphics.Point;

public class RectUtil {

    /**
     * Turns the point about (cx, cy) by degrees, in place (rounded to whole pixels).
     */
    public static void rotatePoint(Point p, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double dx = p.x - cx, dy = p.y - cy;
        p.set((int) Math.round(cx + dx * cos - dy * sin), (int) Math.round(cy + dx * sin + dy * cos));
    }
}
