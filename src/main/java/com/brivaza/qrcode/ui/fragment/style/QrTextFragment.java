/*
 * Edits the logo text settings kept in mQrcodeConfig.logoOption: the text itself, its color and
 * its size. One onClick handles three views. The confirm button stores the trimmed text, the color
 * swatch opens a ColorPickerDialog whose result arrives in onColorSelected, and the size label
 * toggles a drop-down of sizes 12 to 32. Each stored change is followed by
 * mRenderCallback.requestRender() so the preview redraws.
 */
package com.brivaza.qrcode.ui.fragment.style;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.dialogs.CustomSpinner;
import com.brivaza.qrcode.features.colorpicker.ColorPickerDialog;
import com.brivaza.qrcode.ui.adapter.QrCodeTextSizeAdapter;
import com.brivaza.qrcode.utils.DensityUtils;
import com.brivaza.qrcode.view.ColorView;

import java.util.ArrayList;
import java.util.List;

public class QrTextFragment extends BaseQrcodeFragment implements View.OnClickListener, ColorPickerDialog.ColorPickerCallback {


    private ColorView mColorQrText;
    private EditText mEditQrText;
    private TextView mTvQrTextConfirm;
    private TextView mTvQrTextSize;
    private CustomSpinner<QrCodeTextSizeAdapter.QrCodeTextSizeHolder> mQrCodeTextSizeHolderCustomSpinner;

    @Override
    public int getRootView() {
        return R.layout.fragment_qr_text;
    }

    @Override
    public void initView(View rootView){
        mEditQrText = (EditText) rootView.findViewById(R.id.edit_qr_text);
        mTvQrTextConfirm = (TextView) rootView.findViewById(R.id.tv_qr_text_confirm);
        mColorQrText = (ColorView) rootView.findViewById(R.id.color_qr_text);
        mTvQrTextSize = (TextView) rootView.findViewById(R.id.tv_qr_text_size);
        mTvQrTextConfirm.setOnClickListener(this);
        mColorQrText.setOnClickListener(this);
        mTvQrTextSize.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Builds the drop-down once, sized 50 dp by 150 dp as width and height. It lists the 21 sizes
     * 12+i for i in 0..20, that is 12 through 32.
     */
    private void initTextSizeSpinner(){
        mQrCodeTextSizeHolderCustomSpinner = new CustomSpinner<>(mActivity);
        mQrCodeTextSizeHolderCustomSpinner.setWidthAndHeight(DensityUtils.dp2px(mActivity, 50), DensityUtils.dp2px(mActivity, 150));
        List<Integer> sizes = new ArrayList<>();
        for ( int i = 0; i <= 20; i++ ){
            sizes.add(12 + i);
        }
        QrCodeTextSizeAdapter qrCodeTextSizeAdapter = new QrCodeTextSizeAdapter(sizes, mActivity);
        qrCodeTextSizeAdapter.setOnItemClickListener(new QrCodeTextSizeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int size) {
                // A pick stores the size, shows it in the label, redraws and closes the list.
                mQrcodeConfig.logoOption.textSize = size;
                mTvQrTextSize.setText(size + "");
                mRenderCallback.requestRender();
                mQrCodeTextSizeHolderCustomSpinner.dismiss();
            }
        });
        mQrCodeTextSizeHolderCustomSpinner.setAdapter(qrCodeTextSizeAdapter);
    }

    /**
     * A new dialog is made for each request. type is handed to it and comes back in
     * onColorSelected, so the callback can tell which setting the color is for.
     */
    private void showColorPicker(int type){
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mActivity);
        colorPickerDialog.setColorPickerCallback(type, this);
        colorPickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_qr_text_confirm:
                String logoText = mEditQrText.getText().toString().trim();
                // Blank or all-space input shows a toast and leaves the stored logo text
                // unchanged.
                if ( TextUtils.isEmpty(logoText) ){
                    Toast.makeText(mActivity, "请输入logo文字", Toast.LENGTH_SHORT).show();
                    return;
                }
                mQrcodeConfig.logoOption.logoText = logoText;
                mRenderCallback.requestRender();
                break;
            case R.id.color_qr_text:
                // 1: logo text color
                showColorPicker(1);
                break;
            case R.id.tv_qr_text_size:
                // The first tap builds the spinner and falls through to show it. A tap while the
                // list is open closes it instead, so the label works as a toggle.
                if ( mQrCodeTextSizeHolderCustomSpinner == null ){
                    initTextSizeSpinner();
                } else if ( mQrCodeTextSizeHolderCustomSpinner.isShowing() ){
                    mQrCodeTextSizeHolderCustomSpinner.dismiss();
                    return;
                }
                mQrCodeTextSizeHolderCustomSpinner.showAsDropDown(mTvQrTextSize, 0, 0);
                break;
        }
    }

    @Override
    public void onColorSelected(int type, int color) {
        // Only type 1, the value passed by the color swatch, is handled. The swatch is repainted
        // with the chosen color so that it shows the current setting.
        if ( type == 1 ){
            mQrcodeConfig.logoOption.textColor = color;
            mColorQrText.setBackgroundColor(color);
            mRenderCallback.requestRender();
        }
    }
}
