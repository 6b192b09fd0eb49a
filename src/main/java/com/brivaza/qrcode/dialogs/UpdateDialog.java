/*
 * App update prompt that shows the version name and release notes from an UpdateBean.DataBean and
 * can download the new package. Confirming reveals the progress bar and starts a download with
 * auto-install and a notification, with this dialog as the DownloadCallback so that onUpdate moves
 * the bar. Cancelling or backing out unregisters the callback. In force-update mode, outside
 * touches and back presses cannot close the dialog, and cancel also reports onCancel to the
 * caller.
 */
package com.brivaza.qrcode.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.jakj.downloader.DownloadManager;
import com.jakj.downloader.callbacks.DownloadCallback;
import com.jakj.downloader.core.DownloadRequest;
import com.jakj.downloader.core.DownloadResult;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;
import com.brivaza.qrcode.bean.UpdateBean;

/**
 * 更新弹窗
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener , DownloadCallback {


    /**
     * 是否需要强制更新
     */
    private boolean isNeedForceUpdate=false;


    @Override
    public boolean isLocationBottom() {
        return false;
    }

    /**
     * 更新监听
     */
    public interface OnUpdateCallback{

        /**
         * 取消更新
         */
        void onCancel();

    }

    /**
     * Used only when cancel is tapped in force-update mode, so it must be set whenever force
     * update is turned on.
     */
    private OnUpdateCallback mOnUpdateCallback;

    /**
     * 取消按钮
     */
    private TextView mBtDialogUpdateCancel;

    /**
     * 确定按钮
     */
    private TextView mBtDialogUpdateConfirm;

    /**
     * 版本
     */
    private TextView mTvDialogUpdateVersion;

    /**
     * 进度条
     */
    private ProgressBar mProgressDialogUpdate;

    /**
     * 更新内容
     */
    private TextView mTvDialogUpdateMsg;


    /**
     * 数据
     */
    private UpdateBean.DataBean mDataBean;

    @Override
    protected int getRootView() {
        return R.layout.dialog_update;
    }

    /**
     * Only turns outside-touch closing off. Passing false later does not turn it back on, and back
     * presses are blocked separately in onBackPressed.
     */
    public void setNeedForceUpdate(boolean needForceUpdate) {
        isNeedForceUpdate = needForceUpdate;
        if (isNeedForceUpdate){
            setCanceledOnTouchOutside(false);
        }
    }

    public void setOnUpdateCallback(OnUpdateCallback onUpdateCallback) {
        this.mOnUpdateCallback = onUpdateCallback;
    }

    /**
     * dataBean must be non-null; the message and version views are filled in right after the super
     * constructor returns.
     */
    public UpdateDialog(Context context, UpdateBean.DataBean dataBean) {
        super(context);

        this.mDataBean=dataBean;

        mTvDialogUpdateMsg.setText(mDataBean.getUpdateContent());
        // Prefixes the version name, so a versionName of 2.1 is shown as v2.1.
        mTvDialogUpdateVersion.setText("v"+mDataBean.getVersionName());

    }

    @Override
    protected void initView() {
        mBtDialogUpdateCancel=findViewById(R.id.bt_dialog_update_cancel);
        mBtDialogUpdateConfirm=findViewById(R.id.bt_dialog_update_confirm);
        mTvDialogUpdateVersion=findViewById(R.id.tv_dialog_update_version);
        mProgressDialogUpdate=findViewById(R.id.progress_dialog_update);
        mTvDialogUpdateMsg=findViewById(R.id.tv_dialog_update_msg);
        mBtDialogUpdateCancel.setOnClickListener(this);
        mBtDialogUpdateConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {


    }

    @Override
    public void onBackPressed() {
        // In force-update mode the back press is ignored entirely, leaving the cancel button as
        // the only exit.
        if (isNeedForceUpdate){
            return;
        }
        // Unregisters so that no further progress callbacks reach this dialog once it goes away.
        DownloadManager.get(getContext()).unregist(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.bt_dialog_update_cancel:
                // Unregistering happens before either branch dismisses, so a running download
                // stops reporting to this dialog.
                DownloadManager.get(getContext()).unregist(this);
                if (isNeedForceUpdate){
                    dismiss();
                    // The caller is told after dismissal, so it can react, for example by leaving
                    // the app.
                    mOnUpdateCallback.onCancel();
                }else {
                    dismiss();
                }

                break;
            case R.id.bt_dialog_update_confirm:
                // The bar is revealed before the URL check, so it stays visible even when an empty
                // URL ends the click with a toast.
                mProgressDialogUpdate.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mDataBean.getDownloadUrl())){
                    Toast.makeText(mContext,"下载出错",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The second argument is a FileProvider authority string built on the app's
                // package name.
                DownloadRequest downloadRequest = new DownloadRequest(mDataBean.getDownloadUrl(),"com.brivaza.qrcode.fileprovider");
                downloadRequest.autoInstall = true;
                downloadRequest.showNotifycation=true;
                // This dialog is passed as the callback, so progress arrives in onUpdate.
                DownloadManager.get(getContext()).download(downloadRequest,this);


                break;
        }
    }

    @Override
    public void onUpdate(DownloadResult result) {
        // Null results are ignored.
        if(result == null)return;
        Log.d("UpdateDialog",result.messge);
        Log.d("UpdateDialog",result.toString());
        long current = result.data.currentSize;
        long total = result.data.totalSize;
        // Percent from byte counts: current 512 of total 2048 gives 512*1.0f/2048*100 = 25. A
        // total of 0 or less skips the update rather than dividing by it.
        if(total>0){
            mProgressDialogUpdate.setProgress((int) (current*1.0f/total*100));

        }

    }

    @Override
    public LifecycleOwner getOwer() {
        return null;
    }
}
