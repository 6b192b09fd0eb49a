/*
 * Recycles each bitmap given that is non-null and not yet recycled; others are skipped.
 */
package com.cs.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }
}
