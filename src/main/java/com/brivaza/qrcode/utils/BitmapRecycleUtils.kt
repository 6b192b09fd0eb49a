/*
 * Recycles a bitmap's pixel memory, skipping null or already-recycled bitmaps.
 */
package com.brivaza.qrcode.utils

import android.graphics.Bitmap

object BitmapRecycleUtils {

    fun recycleBitmap(bitmap : Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
