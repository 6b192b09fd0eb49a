/*
 * Confirmation dialog for deleting records. The caller registers a DeleteCallback; the confirm
 * button runs it and then closes the dialog, while the cancel button only closes it. The dialog
 * deletes nothing itself, so the caller's callback must do the deletion.
 */
package com.brivaza.qrcode.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;

/**
 * 删除记录弹窗
 */
public class DeleteRecordDialog extends BaseDialog {


    @Override
    protected int getRootView() {
        return R.layout.dialog_delete_record;
    }

    /**
     * 取消
     */
    private TextView mTvDialogDeleteRecordCancel;

    /**
     * 确定
     */
    private TextView mTvDialogDeleteRecordConfirm;


    /**
     * 删除回调
     */
    private DeleteCallback mDeleteCallback;

    /**
     * If no callback is ever set, confirm simply closes the dialog.
     */
    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
    }

    public DeleteRecordDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        mTvDialogDeleteRecordCancel = findViewById(R.id.tv_dialog_delete_record_cancel);
        mTvDialogDeleteRecordConfirm = findViewById(R.id.tv_dialog_delete_record_confirm);

        mTvDialogDeleteRecordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        mTvDialogDeleteRecordConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs before dismiss, while the dialog is still showing.
                if (mDeleteCallback!=null){
                    mDeleteCallback.call();
                }

                dismiss();
            }
        });

    }

    /**
     * No data needs loading; the buttons are fully wired in initView.
     */
    @Override
    protected void initData() {


    }

    /**
     * 删除回调接口
     */
    public interface DeleteCallback{

        /**
         * Takes no arguments, so the caller has to capture in the callback which record or records
         * to delete.
         */
        void call();
    }

}
