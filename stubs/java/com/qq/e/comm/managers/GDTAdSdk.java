/*
 * Stand-in for Tencent's GDT ad SDK (not served here): no ad network is reached. Ads load only after
 * init, and each is a plain placeholder block with the word 广告, reported to the listeners as the
 * SDK would.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class GDTAdSdk {

    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static boolean isInitialized() {
        return sAppId != null;
    }

    /**
     * The placeholder that every ad of this stand-in shows.
     */
    public static TextView placeholder(Context context, int heightPx) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(255, 152, 0));
        view.setMinHeight(heightPx);
        return view;
    }
}
