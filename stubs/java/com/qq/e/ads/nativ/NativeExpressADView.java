/*
 * Stand-in for the GDT SDK's native express ad view (see GDTAdSdk): the placeholder ad with a close
 * mark; a tap opens a landing page (a dialog) over the app.
 */
package com.qq.e.ads.nativ;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        TextView ad = GDTAdSdk.placeholder(getContext(), 200);
        ad.setOnClickListener(v -> {
            listener.onADClicked(this);
            listener.onADOpenOverlay(this);
            new AlertDialog.Builder(getContext()).setMessage("广告")
                    .setOnDismissListener(d -> listener.onADCloseOverlay(this)).show();
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> listener.onADClosed(this));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        listener.onRenderSuccess(this);
        post(() -> listener.onADExposure(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
