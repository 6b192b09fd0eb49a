/*
 * Rating prompt that shows one of three random messages and offers three buttons: rate, give
 * negative feedback, or cancel. Each button stores the current time under last_comment_time and a
 * strategy code under silent_strategy through SaveUtils, then dismisses. The rate button also
 * opens the app market, and the negative button opens FeedbackActivity. Back presses and outside
 * touches cannot cancel it, so a button is the only way out.
 */
package com.brivaza.qrcode.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;
import com.brivaza.qrcode.ui.activity.FeedbackActivity;
import com.brivaza.qrcode.utils.MarketUtils;
import com.brivaza.qrcode.utils.SaveUtils;

import java.util.Random;

/**
 * 评论弹窗
 */
public class CommentDialog extends BaseDialog implements View.OnClickListener {


    @Override
    protected int getRootView() {
        return R.layout.dialog_comment;
    }

    @Override
    public boolean isLocationBottom() {
        return false;
    }

    @Override
    protected boolean isNeedAnimation() {
        return false;
    }

    /**
     * 最初的策略，还未进行任何操作时
     */
    public static final int STRATEGY_NULL=0;

    /**
     * 点赞
     */
    public static final int STRATEGY_THUMB=1;

    /**
     * 差评
     */
    public static final int STRATEGY_NEGATIVE=2;

    /**
     * 忽略
     */
    public static final int STRATEGY_IGNORE=3;

    /**
     * 评论并点赞
     */
    private TextView mTvDialogCommentThumb;

    /**
     * 差评
     */
    private TextView mTvDialogCommentNegative;

    /**
     * 取消
     */
    private TextView mTvDialogCommentCancel;

    /**
     * 内容
     */
    private TextView mTvDialogCommentContent;




    public CommentDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        mTvDialogCommentThumb=findViewById(R.id.tv_dialog_comment_thumb);
        mTvDialogCommentNegative=findViewById(R.id.tv_dialog_comment_negative);
        mTvDialogCommentCancel=findViewById(R.id.tv_dialog_comment_cancel);
        mTvDialogCommentContent=findViewById(R.id.tv_dialog_comment_content);

        mTvDialogCommentThumb.setOnClickListener(this);

        mTvDialogCommentNegative.setOnClickListener(this);

        mTvDialogCommentCancel.setOnClickListener(this);

        // nextInt(3) yields 0, 1 or 2, one for each entry; adding a message also requires raising
        // that bound.
        String[] content={"据说长得好看的人都喜欢给好评~","客官，给个好评呗~","官人，今遭好评，来日暴富哇！"};
        Random random=new Random();
        int index=random.nextInt(3);
        mTvDialogCommentContent.setText(content[index]);
    }

    @Override
    protected void initData() {

        // Together these keep the dialog open against back presses and outside touches.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            //评论并点赞
            case R.id.tv_dialog_comment_thumb:

                // mContext comes from the base dialog and is used to launch the market.
                MarketUtils.getTools().startMarket(mContext);

                // All three branches store both the strategy code and the current time before
                // dismissing.
                SaveUtils.putInt("silent_strategy",STRATEGY_THUMB);

                SaveUtils.putLong("last_comment_time",System.currentTimeMillis());

                dismiss();
                break;
            //差评
            case R.id.tv_dialog_comment_negative:
                //直接启动反馈页面
                mContext.startActivity(new Intent(mContext, FeedbackActivity.class));

                SaveUtils.putLong("last_comment_time",System.currentTimeMillis());

                SaveUtils.putInt("silent_strategy",STRATEGY_NEGATIVE);

                dismiss();
                break;
            //取消
            case R.id.tv_dialog_comment_cancel:

                // Cancelling still records the time, just like the other two choices.
                SaveUtils.putLong("last_comment_time",System.currentTimeMillis());

                SaveUtils.putInt("silent_strategy",STRATEGY_IGNORE);

                dismiss();
                break;
        }
    }

}
