/*
 * Edits the logo part of the shared QR configuration: a radio group picks the logo style, a text
 * field sets the logo width, and a button picks the logo image. Image selection goes through the
 * same permission check and gallery flow as the color tab. It then stores the bitmap, selects the
 * origin style and raises error correction to H. Style changes are refused until a logo bitmap
 * exists, and each accepted change ends with requestRender on the callback set through the base
 * class.
 */
package com.brivaza.qrcode.ui.fragment.style;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.dialogs.PermissionDialog;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.GlideEngine;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class QrLogoFragment extends BaseQrcodeFragment {

    /**
     * Logo decoded from the most recent pick. The configuration references the same object.
     */
    private Bitmap mBitmapLogo;

    private RadioGroup mRgQrLogoStyle;
    private RadioButton mRbQrLogoNull;
    private RadioButton mRbQrLogoOrigin;
    private RadioButton mRbQrLogoBorder;
    private RadioButton mRbQrLogoCorner;
    private EditText mEditQrLogoSize;
    private TextView mTvQrLogoChoose;

    @Override
    public void initView(View view) {
        mRgQrLogoStyle = view.findViewById(R.id.rg_qr_logo_style);
        mRbQrLogoNull = view.findViewById(R.id.rb_qr_logo_null);
        mRbQrLogoOrigin = view.findViewById(R.id.rb_qr_logo_origin);
        mRbQrLogoBorder = view.findViewById(R.id.rb_qr_logo_border);
        mRbQrLogoCorner = view.findViewById(R.id.rb_qr_logo_corner);
        mEditQrLogoSize = view.findViewById(R.id.edit_qr_logo_size);
        mTvQrLogoChoose = view.findViewById(R.id.tv_qr_logo_choose);

        mRgQrLogoStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mQrcodeConfig == null){
                    return;
                }
                // Without a logo image, every style pick is undone. Checking the none button
                // re-enters this listener if that button changes state, reaches this branch again
                // and returns, so the group ends on none with no render requested.
                if (mQrcodeConfig.logoOption.logoBitmap == null){
                    mRbQrLogoNull.setChecked(true);
                    return;
                }
                // Bolds the checked button and resets the rest to normal. Every child of the group
                // must be a RadioButton, or the cast throws ClassCastException.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId){
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else {
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                switch (checkedId){
                    // No logo uses the lowest error-correction level, L. Each logo style uses H,
                    // the highest, so the modules the logo covers can still be recovered when
                    // scanning.
                    case R.id.rb_qr_logo_null:
                        mQrcodeConfig.logoOption.logoStyle = 0;
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.L;
                        break;
                    case R.id.rb_qr_logo_origin:
                        mQrcodeConfig.logoOption.logoStyle = 1;
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;
                    case R.id.rb_qr_logo_border:
                        mQrcodeConfig.logoOption.logoStyle = 2;
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;
                    case R.id.rb_qr_logo_corner:
                        mQrcodeConfig.logoOption.logoStyle = 3;
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;
                }
                mRenderCallback.requestRender();
            }
        });

        mTvQrLogoChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
    }

    @Override
    public void initData() {
        // This watcher reads mQrcodeConfig and mRenderCallback without null checks, so both must
        // be set before the user types.
        mEditQrLogoSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text is skipped, so clearing the field keeps the last
                // width. For example, typing " 120 " trims to "120" and stores 120.
                String textStr = s.toString().trim();
                if (TextUtils.isEmpty(textStr)){
                    return;
                }
                int size;
                try {
                    // parseInt also rejects a lone "-" or non-digit text, which the catch treats
                    // the same way. Any parsed value, such as 0, is stored as is.
                    size = Integer.parseInt(textStr);
                } catch (NumberFormatException e) {
                    // Too many digits for an int: ignored like a blank field.
                    return;
                }
                mQrcodeConfig.logoOption.logoWidth = size;
                mRenderCallback.requestRender();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_qr_logo;
    }

    /**
     * Same flow as the color tab: write-storage and camera must both be granted to skip the
     * explanation dialog. If any requested permission is denied, the settings prompt is shown.
     */
    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mActivity);
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.CAMERA)){
            PermissionDialog permissionDialog = new PermissionDialog();
            permissionDialog.setText("使用权限：手机存储权限、相机权限 \n用途：拍摄、制作相应的图片并保存\n请授予相关权限");
            permissionDialog.setCallback(() -> {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean){
                                chooseImage();
                            }else {
                                PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                            }
                        });
            });
            permissionDialog.show(getFragmentManager(), "dialog_request_permission");
        }else{
            chooseImage();
        }
    }

    /**
     * Single-image gallery with compression on. The handler decodes the compressed path.
     */
    public void chooseImage() {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量
                .isCamera(true)// 是否显示拍照按钮
                .isGif(false)// 是否显示gif图片
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        if (list == null){
                            Toast.makeText(mActivity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (list.size() == 0){
                            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first entry is used, since at most one can be selected.
                        LocalMedia localMedia = list.get(0);
                        mBitmapLogo = BitmapUtils.getBitmapForPath(localMedia.getCompressPath());
                        mQrcodeConfig.logoOption.logoBitmap = mBitmapLogo;
                        // Sets the origin style and level H directly, then checks its button. If
                        // the button was not already checked, the group listener repeats these
                        // writes and also renders. If it was, the explicit requestRender below is
                        // the only render.
                        mQrcodeConfig.logoOption.logoStyle = 1;
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        mRbQrLogoOrigin.setChecked(true);
                        mRenderCallback.requestRender();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

}
