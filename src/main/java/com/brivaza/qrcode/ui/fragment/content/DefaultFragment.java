/*
 * Plain free-text input whose content is the edit text exactly as typed. A clear icon empties the
 * field and the confirm button notifies the content callback; both clicks go through the single
 * onClick switch.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 默认的布局
 **/
public class DefaultFragment extends BaseContentFrament implements View.OnClickListener {

    private EditText mEditFragmentDefault;
    private ImageView mImgFragmentDefaultClear;
    private TextView mTvFragmentDefaultConfirm;

    @Override
    public String getContent() {
        // Returned unchanged with no trimming, so leading and trailing spaces stay in the content.
        return mEditFragmentDefault.getText().toString();
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentDefault = rootView.findViewById(R.id.edit_fragment_default);
        mImgFragmentDefaultClear = rootView.findViewById(R.id.img_fragment_default_clear);
        mTvFragmentDefaultConfirm = rootView.findViewById(R.id.tv_fragment_default_confirm);

        mImgFragmentDefaultClear.setOnClickListener(this);
        mTvFragmentDefaultConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getRootView() {
        return R.layout.fragment_default;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_fragment_default_clear:

                // Clearing keeps the same field, so getContent afterwards returns an empty string.
                mEditFragmentDefault.setText("");

                break;

            case R.id.tv_fragment_default_confirm:

                // Confirming with no callback set does nothing.
                if (mContentCallback!=null){
                    mContentCallback.call();
                }

                break;
        }
    }
}
