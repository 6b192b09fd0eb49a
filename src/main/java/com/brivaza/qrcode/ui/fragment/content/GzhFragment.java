/*
 * Collects an official-account name and returns it behind a fixed label. A clear icon empties the
 * field and confirm notifies the content callback, both through onClick.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 微信公众号
 **/
public class GzhFragment extends BaseContentFrament implements View.OnClickListener {
    private EditText mEditFragmentGzh;
    private ImageView mImgFragmentGzhClear;
    private TextView mTvFragmentGzhConfirm;

    @Override
    public String getContent() {
        // The label is always present, so an empty field still returns the label on its own rather
        // than an empty string.
        String gzhContent = "公众号：" + mEditFragmentGzh.getText().toString();
        return gzhContent;
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentGzh = rootView.findViewById(R.id.edit_fragment_gzh);
        mImgFragmentGzhClear = rootView.findViewById(R.id.img_fragment_gzh_clear);
        mTvFragmentGzhConfirm = rootView.findViewById(R.id.tv_fragment_gzh_confirm);

        mImgFragmentGzhClear.setOnClickListener(this);
        mTvFragmentGzhConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getRootView() {
        return R.layout.fragment_gzh;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_fragment_gzh_clear:

                // Clearing only empties the field; getContent adds the label later.
                mEditFragmentGzh.setText("");

                break;
            case R.id.tv_fragment_gzh_confirm:

                if (mContentCallback!=null){
                    mContentCallback.call();
                }

                break;
        }
    }
}
