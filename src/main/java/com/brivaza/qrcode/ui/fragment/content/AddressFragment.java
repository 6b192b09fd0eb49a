/*
 * Collects an address as four text fields (province, city, area and detail) and returns them
 * joined as one string. The confirm button only signals the content callback, so the caller must
 * read getContent itself.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function 地点
 **/
public class AddressFragment extends BaseContentFrament {

    private EditText mEditFragmentAddressProvince;
    private EditText mEditFragmentAddressCity;
    private EditText mEditFragmentAddressArea;
    private EditText mEditFragmentAddressDetail;
    private TextView mTvFragmentAddressConfirm;

    @Override
    public String getContent() {
        // The parts are concatenated with no separator. For example, province A, city B, an empty
        // area and detail 12 give AB12, so empty fields simply vanish from the result.
        String province = mEditFragmentAddressProvince.getText().toString();
        String city = mEditFragmentAddressCity.getText().toString();
        String area = mEditFragmentAddressArea.getText().toString();
        String addDetail = mEditFragmentAddressDetail.getText().toString();
        return province + city + area + addDetail;
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentAddressProvince = rootView.findViewById(R.id.edit_fragment_address_province);
        mEditFragmentAddressCity = rootView.findViewById(R.id.edit_fragment_address_city);
        mEditFragmentAddressArea = rootView.findViewById(R.id.edit_fragment_address_area);
        mEditFragmentAddressDetail = rootView.findViewById(R.id.edit_fragment_address_detail);
        mTvFragmentAddressConfirm = rootView.findViewById(R.id.tv_fragment_address_confirm);

        mTvFragmentAddressConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is optional; with none set, a tap does nothing.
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
        return R.layout.fragment_address;
    }
}
