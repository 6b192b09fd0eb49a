/*
 * Builds business-card text from name, phone, work and address fields. The confirm button, handled
 * in onClick, notifies the content callback, and the caller reads the text through getContent.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 名片
 **/
public class CardFragment extends BaseContentFrament implements View.OnClickListener {
    private EditText mEditFragmentCardName;
    private EditText mEditFragmentCardPhone;
    private EditText mEditFragmentCardWork;
    private EditText mEditFragmentCardAddress;
    private TextView mTvFragmentCardConfirm;

    @Override
    public String getContent() {
        String name = mEditFragmentCardName.getText().toString();
        String phone = mEditFragmentCardPhone.getText().toString();
        String work = mEditFragmentCardWork.getText().toString();
        String address = mEditFragmentCardAddress.getText().toString();
        // Each field gets a fixed label, and every line but the last ends in a newline, so the
        // result is always four lines even when fields are empty. For example, name Li and phone
        // 123 with the rest blank yield a name line, a phone line, a work line holding only its
        // label, and an address label with no trailing newline.
        String nameContent = "姓名：" + name + "\n";
        String phoneContent = "电话：" + phone + "\n";
        String workContent = "工作：" + work + "\n";
        String addressContent = "地址：" + address;
        return nameContent + phoneContent + workContent + addressContent;
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentCardName = rootView.findViewById(R.id.edit_fragment_card_name);
        mEditFragmentCardPhone = rootView.findViewById(R.id.edit_fragment_card_phone);
        mEditFragmentCardWork = rootView.findViewById(R.id.edit_fragment_card_work);
        mEditFragmentCardAddress = rootView.findViewById(R.id.edit_fragment_card_address);
        mTvFragmentCardConfirm = rootView.findViewById(R.id.tv_fragment_card_confirm);

        mTvFragmentCardConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Only the confirm view is registered with this listener, so it is the one case handled;
        // any other id does nothing.
        switch (view.getId()) {
            case R.id.tv_fragment_card_confirm:
                if (mContentCallback != null) {
                    mContentCallback.call();
                }
                break;
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_card;
    }
}
