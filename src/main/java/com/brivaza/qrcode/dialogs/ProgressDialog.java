/*
 * Loading dialog with a spinning image and a line of text. The rotation starts as soon as the
 * views are bound in initView and is cancelled when the dialog is dismissed. setContent changes
 * the text and needs initView to have run first.
 */
package com.brivaza.qrcode.dialogs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;

/**
 * 加载框
 */
public class ProgressDialog extends BaseDialog {


    @Override
    protected int getRootView() {
        return R.layout.dialog_progress;
    }

    /**
     * 进度条
     */
    private ImageView mImgDialogProgress;

    /**
     * 加载文案
     */
    private TextView mTvDialogProgressContent;

    /**
     * 动画实现
     */
    private ObjectAnimator mObjectAnimator;


    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        mImgDialogProgress=findViewById(R.id.img_dialog_progress);

        mTvDialogProgressContent=findViewById(R.id.tv_dialog_progress_content);


        // One full turn from 0 to 360 degrees each second. With infinite repeats in RESTART mode,
        // each pass jumps back to 0, which looks the same as 360, so the spin appears continuous.
        mObjectAnimator = ObjectAnimator.ofFloat(mImgDialogProgress, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1000);
        //无限旋转
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        //正序
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        mObjectAnimator.start();

        // Stops the endless animation, which would otherwise keep running after the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                mObjectAnimator.cancel();
                // Once this is cleared, spinning again needs a new animator like the one built in
                // initView.
                mObjectAnimator=null;
            }
        });
    }

    @Override
    protected void initData() {


    }

    /**
     * 设置加载文案
     * @param content
     */
    public void setContent(String content){
        // The text view is assigned in initView, so calling this earlier fails on a null view.
        mTvDialogProgressContent.setText(content);
    }
}
