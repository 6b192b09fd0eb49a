/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.brivaza.qrcode.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds: 3 dp at density 2.75 is 8.25, giving 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
