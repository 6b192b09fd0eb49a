package com.brivaza.qrcode.utils;

import android.app.Activity;

import com.brivaza.qrcode.dialogs.CommentDialog;

/**
 * Decides when the rating prompt shows: never after a thumb; the first time once the user has
 * spent a minute in the app since entering it; after a negative or an ignore, again three days
 * after that answer.
 */
public class CommentDialogHelper {

    static final long FIRST_DELAY = 60 * 1000L;
    static final long REPEAT_DELAY = 3 * 24 * 60 * 60 * 1000L;

    private static CommentDialogHelper sInstance;

    private final Activity mActivity;
    private CommentDialog mCommentDialog;

    private CommentDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public static CommentDialogHelper getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new CommentDialogHelper(activity);
        }
        return sInstance;
    }

    public void showComment() {
        if (mActivity.isFinishing() || (mCommentDialog != null && mCommentDialog.isShowing())) {
            return;
        }
        if (shouldShow(System.currentTimeMillis())) {
            mCommentDialog = new CommentDialog(mActivity);
            mCommentDialog.show();
        }
    }

    boolean shouldShow(long now) {
        int strategy = SaveUtils.getInt("silent_strategy", CommentDialog.STRATEGY_NULL);
        if (strategy == CommentDialog.STRATEGY_THUMB) {
            return false;
        }
        if (strategy == CommentDialog.STRATEGY_NULL) {
            return now - SaveUtils.getLong("enter_time", now) >= FIRST_DELAY;
        }
        return now - SaveUtils.getLong("last_comment_time", now) >= REPEAT_DELAY;
    }
}
