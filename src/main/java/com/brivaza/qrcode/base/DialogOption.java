/*
 * Plain settings read by LifecycleDialog in each onStart, so changes take effect the next time the
 * dialog starts. The defaults are wrap-content size, centred, cancelable both ways and half dim.
 */
package com.brivaza.qrcode.base;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Window settings of a LifecycleDialog, applied each time it shows.
 */
public class DialogOption {
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;
    /**
     * Whether back can cancel the dialog.
     */
    private boolean cancleable = true;
    /**
     * Whether a touch outside the window cancels it.
     */
    private boolean outAutoCancle = true;
    /**
     * Dim amount behind the window, from 0 (none) to 1 (fully dark).
     */
    private float alpha = 0.5f;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getGravity() { return gravity; }
    public void setGravity(int gravity) { this.gravity = gravity; }
    public boolean isCancleable() { return cancleable; }
    public void setCancleable(boolean cancleable) { this.cancleable = cancleable; }
    public boolean isOutAutoCancle() { return outAutoCancle; }
    public void setOutAutoCancle(boolean outAutoCancle) { this.outAutoCancle = outAutoCancle; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
}
