/*
 * First-run consent dialog that shows a welcome text linking to the user agreement, the privacy
 * policy and the rules for minors, with quit and agree buttons. Results go to an
 * OnConfirmListener. Agree dismisses and then calls confirm. Quit calls quit without dismissing.
 * Back press dismisses and then calls quit. The constructor turns off cancelling so that the user
 * has to make a choice.
 */
package com.brivaza.qrcode.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;
import com.brivaza.qrcode.utils.PackageUtils;

/**
 * 引导弹窗
 */
public class GuideDialog extends BaseDialog {


    @Override
    protected int getRootView() {
        return R.layout.dialog_guide;
    }

    @Override
    public boolean isLocationBottom() {
        return false;
    }

    /**
     * Both callbacks are optional; every call site checks the listener for null.
     */
    public interface OnConfirmListener{

        /**
         * 退出回调
         */
        void quit();

        /**
         * 确认回调
         */
        void confirm();

    }

    /**
     * 确认监听
     */
    private OnConfirmListener mOnConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    /**
     * 弹窗内容
     */
    private TextView mTvDialogGuideContent;

    /**
     * 退出
     */
    private TextView mTvDialogGuideQuit;

    /**
     * 确认
     */
    private TextView mTvDialogGuideSubmit;

    public GuideDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {

        mTvDialogGuideContent=findViewById(R.id.tv_dialog_guide_content);
        mTvDialogGuideSubmit=findViewById(R.id.tv_dialog_guide_submit);
        mTvDialogGuideQuit=findViewById(R.id.tv_dialog_guide_quit);

        // Leaves the dialog on screen; closing it, or the app, is up to the listener.
        mTvDialogGuideQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnConfirmListener!=null){
                    mOnConfirmListener.quit();
                }


            }
        });

        mTvDialogGuideSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the dialog is already closing when confirm runs.
                dismiss();

                if (mOnConfirmListener!=null){
                    mOnConfirmListener.confirm();
                }

            }
        });
    }

    @Override
    protected void initData() {

        // The app name is read at runtime and spliced into HTML text that contains three anchor
        // tags.
        String welcomeTip = "欢迎您使用" + PackageUtils.getAppName(getContext()) + "！我们将通过 <a href=\"https://qrcode.example/static/useragree.html\">《用户协议》" + "</a>和<a href=\"http://qrcode.example/static/privacy.html\">《隐私协议》</a>帮助您了解我们收集，使用、存储和共享个人信息的情况，了解您的相关权利。为了帮您保存下载及识别设备、安全风险、我们需要申请设备权限和设备信息、如果您同意，请点击下方按钮以接受我们的服务。我们重视青少年/儿童的个人信息保护，若您是未满18岁的未成年人，请在监护人的指导下阅读并同意以上协议以及<a href=\"http://qrcode.example/static/teenager.html\">《儿童/青少年个人信息保护规则》</a>";

        // fromHtml turns each anchor into a clickable URL span inside styled text.
        mTvDialogGuideContent.setText(Html.fromHtml(welcomeTip));

        // LinkMovementMethod is what makes those spans respond to taps and open their links.
        mTvDialogGuideContent.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight hides the coloured background a tapped link would otherwise get.
        mTvDialogGuideContent.setHighlightColor(Color.TRANSPARENT);


    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the platform's back handling does not close it, so
        // dismiss is called explicitly before quit is reported.
        super.onBackPressed();
        dismiss();
        if (mOnConfirmListener!=null){
            mOnConfirmListener.quit();
        }
    }

    /**
     * 获取应用名称
     * @return
     */
    private String getApplicationLabel(){

        // Reads the label through the package manager; any exception returns a fixed fallback
        // name.
        try {
            PackageManager packageManager=mContext.getPackageManager();
            return (String) packageManager.getPackageInfo(mContext.getPackageName(),0).applicationInfo.loadLabel(packageManager);

        }catch (Exception e){
            e.printStackTrace();
            return "gif编辑";
        }
    }
}
