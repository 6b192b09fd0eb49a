/*
 * Lets the user set the code's padding, its square size and its ZXing error-correction level,
 * writing each change straight into the shared mQrcodeConfig.qrcodeOption and then calling
 * mRenderCallback.requestRender() so the preview is redrawn. Text watchers on the two fields
 * parse, clamp and store the numbers on every edit. A radio-group listener maps the checked button
 * to an ErrorCorrectionLevel and bolds that button. initView wires the views and listeners, and
 * onResume copies the stored level back onto the buttons, which in turn fires the group listener.
 */
package com.brivaza.qrcode.ui.fragment.style;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brivaza.qrcode.R;

public class QrOtherFragment extends BaseQrcodeFragment {

    private EditText mEditQrOtherPadding;
    private EditText mEditQrOtherSize;
    private RadioButton mRbQrOtherHigh;
    private RadioButton mRbQrOtherMiddle;
    private RadioButton mRbQrOtherLow;
    private RadioButton mRbQrOtherLowest;
    private RadioGroup mRgQrOtherGrade;

    @Override
    public int getRootView() {
        return R.layout.fragment_qr_other;
    }

    @Override
    public void initView(View rootView) {
        mEditQrOtherPadding = (EditText) rootView.findViewById(R.id.edit_qr_other_padding);
        mEditQrOtherSize = (EditText) rootView.findViewById(R.id.edit_qr_other_size);
        mRbQrOtherHigh = (RadioButton) rootView.findViewById(R.id.rb_qr_other_high);
        mRbQrOtherMiddle = (RadioButton) rootView.findViewById(R.id.rb_qr_other_middle);
        mRbQrOtherLow = (RadioButton) rootView.findViewById(R.id.rb_qr_other_low);
        mRbQrOtherLowest = (RadioButton) rootView.findViewById(R.id.rb_qr_other_lowest);
        mRgQrOtherGrade = (RadioGroup) rootView.findViewById(R.id.rg_qr_other_grade);
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    /**
     * Checks the button that matches the stored level: H is high, Q is middle, M is low and L is
     * lowest. Checking it fires the group listener, which stores the same level again, bolds that
     * button and requests a render. Nothing is done while no config is attached.
     */
    private void refreshStatus() {
        if ( mQrcodeConfig == null ){
            return;
        }
        switch (mQrcodeConfig.qrcodeOption.errorGrade){
            case H:
                mRbQrOtherHigh.setChecked(true);
                break;
            case Q:
                mRbQrOtherMiddle.setChecked(true);
                break;
            case M:
                mRbQrOtherLow.setChecked(true);
                break;
            case L:
                mRbQrOtherLowest.setChecked(true);
                break;
        }
    }

    private void setListener() {
        mEditQrOtherPadding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String padding = s.toString().trim();
                // An empty field, such as after the user deletes every digit, means padding 0
                // rather than keeping the last value.
                if ( TextUtils.isEmpty(padding) ){
                    mQrcodeConfig.qrcodeOption.padding = 0;
                    mRenderCallback.requestRender();
                    return;
                }
                // Non-numeric or overlong text becomes Integer.MAX_VALUE and so is cut like any
                // other value above 50; only the upper bound is enforced here.
                int value = parseOrMax(padding);
                if ( value > 50 ){
                    // Writing "50" back re-enters this watcher with text that passes the check, so
                    // the rewrite happens once. setSelection puts the cursor after the new digits
                    // so typing continues from the end.
                    mEditQrOtherPadding.setText("50");
                    mEditQrOtherPadding.setSelection(mEditQrOtherPadding.getText().toString().length());
                    value = 50;
                }
                mQrcodeConfig.qrcodeOption.padding = value;
                mRenderCallback.requestRender();
            }
        });

        mEditQrOtherSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String size = s.toString().trim();
                // An empty field falls back to 300 by 300.
                if ( TextUtils.isEmpty(size) ){
                    mQrcodeConfig.qrcodeOption.w = 300;
                    mQrcodeConfig.qrcodeOption.h = 300;
                    mRenderCallback.requestRender();
                    return;
                }
                // Size is kept within 100..1000. For example, "2000" is cut to 1000 and written
                // back into the field, while "40" stores 100 but the field keeps showing "40".
                int value = parseOrMax(size);
                if ( value > 1000 ){
                    mEditQrOtherSize.setText("1000");
                    mEditQrOtherSize.setSelection(mEditQrOtherSize.getText().toString().length());
                    value = 1000;
                }
                if ( value < 100 ){
                    value = 100;
                }
                // Width and height get the same value, so the code stays square.
                mQrcodeConfig.qrcodeOption.w = value;
                mQrcodeConfig.qrcodeOption.h = value;
                mRenderCallback.requestRender();
            }
        });

        mRgQrOtherGrade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if ( mQrcodeConfig == null ){
                    return;
                }
                // Bolds the checked button and resets every other child to normal; the cast
                // expects each child of the group to be a RadioButton.
                for ( int i = 0; i < group.getChildCount(); i++ ){
                    RadioButton childButton = (RadioButton) group.getChildAt(i);
                    if ( childButton.getId() == checkedId ){
                        childButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        childButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // Maps button ids to levels, the reverse of refreshStatus. An id with no case
                // leaves the level unchanged but still requests a render.
                switch (checkedId){
                    case R.id.rb_qr_other_high:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;
                    case R.id.rb_qr_other_middle:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.Q;
                        break;
                    case R.id.rb_qr_other_low:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.M;
                        break;
                    case R.id.rb_qr_other_lowest:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.L;
                        break;
                }
                mRenderCallback.requestRender();
            }
        });
        // Runs after the listener is attached so the initial check goes through it, bolding the
        // lowest button and, if a config is present, storing level L.
        mRbQrOtherLowest.setChecked(true);
    }

    /**
     * A number with too many digits for an int counts as over the limit.
     */
    private static int parseOrMax(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
