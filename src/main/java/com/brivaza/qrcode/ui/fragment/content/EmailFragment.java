/*
 * Edits an e-mail address. Four shortcut buttons put a fixed domain suffix into the field at the
 * cursor through insertEmail, a clear icon empties the field, and confirm notifies the content
 * callback. getContent returns the field text unchanged, so whatever the shortcuts and typing
 * produced is what the caller gets.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 邮箱
 **/
public class EmailFragment extends BaseContentFrament implements View.OnClickListener {

    private EditText mEditFragmentEmail;
    private ImageView mImgFragmentEmailClear;
    private TextView mTvFragmentEmailQq;
    private TextView mTvFragmentEmail163;
    private TextView mTvFragmentEmail126;
    private TextView mTvFragmentEmailSohu;
    private TextView mTvFragmentEmailConfirm;

    @Override
    public String getContent() {
        return mEditFragmentEmail.getText().toString();
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentEmail = rootView.findViewById(R.id.edit_fragment_email);
        mImgFragmentEmailClear = rootView.findViewById(R.id.img_fragment_email_clear);
        mTvFragmentEmailQq = rootView.findViewById(R.id.tv_fragment_email_qq);
        mTvFragmentEmail163 = rootView.findViewById(R.id.tv_fragment_email_163);
        mTvFragmentEmail126 = rootView.findViewById(R.id.tv_fragment_email_126);
        mTvFragmentEmailSohu = rootView.findViewById(R.id.tv_fragment_email_sohu);
        mTvFragmentEmailConfirm = rootView.findViewById(R.id.tv_fragment_email_confirm);

        mImgFragmentEmailClear.setOnClickListener(this);
        mTvFragmentEmailConfirm.setOnClickListener(this);
        mTvFragmentEmailQq.setOnClickListener(this);
        mTvFragmentEmail163.setOnClickListener(this);
        mTvFragmentEmail126.setOnClickListener(this);
        mTvFragmentEmailSohu.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // One listener serves all six registered views and dispatches on the view id.
        switch (view.getId()) {
            case R.id.img_fragment_email_clear:

                mEditFragmentEmail.setText("");

                break;
            case R.id.tv_fragment_email_qq:

                // Nothing checks for an existing suffix, so each press inserts another copy.
                insertEmail("@qq.com");

                break;
            case R.id.tv_fragment_email_163:

                insertEmail("@163.com");

                break;
            case R.id.tv_fragment_email_126:

                insertEmail("@126.com");
                break;
            case R.id.tv_fragment_email_sohu:

                insertEmail("@sohu.com");

                break;
            case R.id.tv_fragment_email_confirm:

                if (mContentCallback!=null){
                    mContentCallback.call();
                }

                break;
        }
    }

    /**
     * Inserts the suffix at the cursor, or appends it when there is no selection or the cursor is
     * at or past the end.
     */
    private void insertEmail(String email) {

        int selectionStart = mEditFragmentEmail.getSelectionStart();

        Editable editableText = mEditFragmentEmail.getEditableText();

        if (selectionStart < 0 || selectionStart >= editableText.length()) {

            editableText.append(email);

        } else {

            editableText.insert(selectionStart, email);
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_email;
    }
}
