/*
 * Builds the whole dialog inside the constructor: layout, window width and gravity from
 * isLocationBottom, the optional animation, then initView and initData. These overrides run during
 * the base constructor, before the subclass's own field initialisers, so initView and initData
 * cannot rely on them.
 */
package com.brivaza.qrcode.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brivaza.qrcode.R;

/**
 * Base dialog: its views are ready when the constructor returns (layout, initView, initData).
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        mContext = context;
        setContentView(getRootView());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom dialogs span the full width at the bottom; the others wrap their content and
            // are centred.
            params.width = isLocationBottom() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = isLocationBottom() ? Gravity.BOTTOM : Gravity.CENTER;
            window.setAttributes(params);
            if (isNeedAnimation()) {
                window.setWindowAnimations(R.style.DialogAnimation);
            }
        }
        initView();
        initData();
    }

    protected boolean isLocationBottom() {
        return true;
    }

    protected boolean isNeedAnimation() {
        return true;
    }

    protected abstract int getRootView();

    protected abstract void initView();

    protected abstract void initData();
}
