/*
 * Collects a phone number and returns it behind a fixed label. The confirm button notifies the
 * optional content callback through an anonymous listener.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 电话
 **/
public class PhoneFragment extends BaseContentFrament {

    private EditText mEditFragmentPhone;
    private TextView mTvFragmentPhoneConfirm;

    @Override
    public String getContent() {
        // The number is taken as typed with no format check, and the label is added even when the
        // field is empty.
        String phone = mEditFragmentPhone.getText().toString();
        String phoneContent = "电话：" + phone;
        return phoneContent;
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentPhone = rootView.findViewById(R.id.edit_fragment_phone);
        mTvFragmentPhoneConfirm = rootView.findViewById(R.id.tv_fragment_phone_confirm);

        mTvFragmentPhoneConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContentCallback != null) {
                    mContentCallback.call();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getRootView() {
        return R.layout.fragment_phone;
    }
}
