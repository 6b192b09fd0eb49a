/*
 * Rounds a bitmap's corners for Glide, with the radius converted from dp to pixels once at
 * construction. Equality, hash and disk cache key all come from that pixel radius, so Glide reuses
 * cached results for transforms of the same radius and keeps different radii apart.
 */
package com.brivaza.qrcode.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners by a radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.brivaza.qrcode.utils.GlideRoundTransform";
    private final int mRadius;

    public GlideRoundTransform(Context context, int dp) {
        mRadius = DensityUtils.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The corners are rounded on the bitmap as Glide hands it over, with the output drawn into
        // a bitmap from the pool.
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Because the key holds the pixel radius, 8 dp at density 2 and at density 3 (16 and 24
        // px) are cached separately.
        messageDigest.update((ID + mRadius).getBytes(StandardCharsets.UTF_8));
    }
}
