/*
 * Builds a plain AlertDialog from mText. Its confirm button calls the callback; its cancel button
 * only closes the dialog. setText and setCallback must be called before the dialog is shown, since
 * onCreateDialog reads them then.
 */
package com.brivaza.qrcode.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * 权限说明: explains why a permission is needed before the system is asked; confirm runs the
 * callback, cancel only closes.
 */
public class PermissionDialog extends DialogFragment {

    public interface Callback {
        void confirm();
    }

    /**
     * Held only in fields, not in fragment arguments; a recreated dialog has null text and
     * callback, so confirm then does nothing.
     */
    private String mText;
    private Callback mCallback;

    public void setText(String text) {
        mText = text;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("权限申请")
                .setMessage(mText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (mCallback != null) mCallback.confirm();
                })
                .create();
    }
}
