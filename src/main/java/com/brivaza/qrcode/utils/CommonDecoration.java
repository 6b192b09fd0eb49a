/*
 * Gives every list item the same padding on all sides, converted from dp once in the constructor.
 */
package com.brivaza.qrcode.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around list items: vertical and horizontal gaps in dp.
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {

    private final int mVertical;
    private final int mHorizontal;

    public CommonDecoration(Context context, int verticalDp, int horizontalDp) {
        mVertical = DensityUtils.dp2px(context, verticalDp);
        mHorizontal = DensityUtils.dp2px(context, horizontalDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items each add their own gap, so they sit twice the value apart: 8 dp gives
        // 16 dp between items and 8 dp at the list edges.
        outRect.set(mHorizontal, mVertical, mHorizontal, mVertical);
    }
}
