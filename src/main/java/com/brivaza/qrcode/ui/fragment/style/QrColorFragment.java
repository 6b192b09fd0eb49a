/*
 * Lets the user recolor a shared QR configuration: six clickable rows open either a color picker
 * or an image picker, and a radio group selects the gradient style. A click goes through onClick
 * to showColorPicker with a dialog id, and the picker returns that id so one callback knows which
 * option to write. The image row runs a permission check, then the gallery, and stores the decoded
 * bitmap as the background. Each path writes to mQrcodeConfig and ends with
 * mRenderCallback.requestRender. The picker callbacks assume the base-class setters have already
 * run.
 */
package com.brivaza.qrcode.ui.fragment.style;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.dialogs.PermissionDialog;
import com.brivaza.qrcode.features.colorpicker.ColorPickerDialog;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.GlideEngine;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.brivaza.qrcode.view.ColorView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class QrColorFragment extends BaseQrcodeFragment implements View.OnClickListener {

    /**
     * Last background image decoded here, kept so it can be recycled before a newer pick replaces
     * it.
     */
    private Bitmap mBitmapBg;
    /**
     * Dialog ids passed to ColorPickerDialog and returned in onColorSelected, where the switch
     * uses them to choose which option gets the color. They must stay distinct.
     */
    private final int DIALOG_ID_PRECOLOR = 0;
    private final int DIALOG_ID_BGCOLOR = 1;
    private final int DIALOG_ID_DETECTINNERCOLOR = 2;
    private final int DIALOG_ID_DETECTOUTERCOLOR = 3;
    private final int DIALOG_ID_GRADIENTCOLOR = 4;

    /**
     * Row containers receive the clicks. The paired ColorView swatches only show the current
     * color.
     */
    private LinearLayout mLlQrColorForeground;
    private ColorView mColorQrColorForeground;
    private LinearLayout mLlQrColorGredient;
    private ColorView mColorQrColorGredient;
    private LinearLayout mLlQrColorOuter;
    private ColorView mColorQrColorOuter;
    private LinearLayout mLlQrColorBackground;
    private ColorView mColorQrColorBackground;
    private LinearLayout mLlQrColorImage;
    private ImageView mImgQrColorImage;
    private LinearLayout mLlQrColorInner;
    private ColorView mColorQrColorInner;
    private RadioGroup mRgQrColorGredient;
    private RadioButton mRbQrColorGredientNull;
    private RadioButton mRbQrColorGredientRound;
    private RadioButton mRbQrColorGredientHorizontal;
    private RadioButton mRbQrColorGredientVertical;
    private RadioButton mRbQrColorGredientPositive;
    private RadioButton mRbQrColorGredientNegative;

    @Override
    public void initView(View view) {
        mLlQrColorForeground = view.findViewById(R.id.ll_qr_color_foreground);
        mColorQrColorForeground = view.findViewById(R.id.color_qr_color_foreground);
        mLlQrColorGredient = view.findViewById(R.id.ll_qr_color_gredient);
        mColorQrColorGredient = view.findViewById(R.id.color_qr_color_gredient);
        mLlQrColorOuter = view.findViewById(R.id.ll_qr_color_outer);
        mColorQrColorOuter = view.findViewById(R.id.color_qr_color_outer);
        mLlQrColorBackground = view.findViewById(R.id.ll_qr_color_background);
        mColorQrColorBackground = view.findViewById(R.id.color_qr_color_background);
        mLlQrColorImage = view.findViewById(R.id.ll_qr_color_image);
        mImgQrColorImage = view.findViewById(R.id.img_qr_color_image);
        mLlQrColorInner = view.findViewById(R.id.ll_qr_color_inner);
        mColorQrColorInner = view.findViewById(R.id.color_qr_color_inner);
        mRgQrColorGredient = view.findViewById(R.id.rg_qr_color_gredient);
        mRbQrColorGredientNull = view.findViewById(R.id.rb_qr_color_gredient_null);
        mRbQrColorGredientRound = view.findViewById(R.id.rb_qr_color_gredient_round);
        mRbQrColorGredientHorizontal = view.findViewById(R.id.rb_qr_color_gredient_horizontal);
        mRbQrColorGredientVertical = view.findViewById(R.id.rb_qr_color_gredient_vertical);
        mRbQrColorGredientPositive = view.findViewById(R.id.rb_qr_color_gredient_positive);
        mRbQrColorGredientNegative = view.findViewById(R.id.rb_qr_color_gredient_negative);

        // Five rows open a color picker and the image row starts the permission flow. All six are
        // dispatched by onClick below.
        mLlQrColorForeground.setOnClickListener(this);
        mLlQrColorGredient.setOnClickListener(this);
        mLlQrColorOuter.setOnClickListener(this);
        mLlQrColorBackground.setOnClickListener(this);
        mLlQrColorImage.setOnClickListener(this);
        mLlQrColorInner.setOnClickListener(this);

        mRgQrColorGredient.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores check changes until both the configuration and the render callback are
                // set, so a check made before binding is not stored.
                if (mRenderCallback == null || mQrcodeConfig == null){
                    return;
                }
                switch (checkedId){
                    // Turning the gradient off also resets its color to black and repaints the
                    // swatch, so a later style pick starts from black rather than the last chosen
                    // gradient color.
                    case R.id.rb_qr_color_gredient_null:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 0;
                        mQrcodeConfig.qrcodeOption.gradientColor = Color.BLACK;
                        mColorQrColorGredient.setBackgroundColor(Color.BLACK);
                        break;
                    case R.id.rb_qr_color_gredient_round:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 1;
                        break;
                    case R.id.rb_qr_color_gredient_horizontal:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 2;
                        break;
                    case R.id.rb_qr_color_gredient_vertical:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 3;
                        break;
                    // The positive button stores 5 and the negative button stores 4, so the code
                    // order differs from the button order.
                    case R.id.rb_qr_color_gredient_positive:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 5;
                        break;
                    case R.id.rb_qr_color_gredient_negative:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 4;
                        break;
                }
                // Reached for every checked id, including one not in the switch, so any check
                // change triggers a redraw.
                mRenderCallback.requestRender();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each color row maps to its dialog id. The image row goes through the permission flow
        // instead of a picker.
        switch (v.getId()){
            case R.id.ll_qr_color_foreground:
                showColorPicker(DIALOG_ID_PRECOLOR);
                break;
            case R.id.ll_qr_color_gredient:
                showColorPicker(DIALOG_ID_GRADIENTCOLOR);
                break;
            case R.id.ll_qr_color_outer:
                showColorPicker(DIALOG_ID_DETECTOUTERCOLOR);
                break;
            case R.id.ll_qr_color_background:
                showColorPicker(DIALOG_ID_BGCOLOR);
                break;
            case R.id.ll_qr_color_inner:
                showColorPicker(DIALOG_ID_DETECTINNERCOLOR);
                break;
            case R.id.ll_qr_color_image:
                requestPermission();
                break;
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_qr_color;
    }

    @Override
    public void initData() {

    }

    /**
     * Opens the gallery directly when write-storage and camera are both already granted. Otherwise
     * it shows an explanation dialog whose confirm action requests camera, read and write storage
     * together. RxPermissions emits a single true only when all requested permissions are granted,
     * so a partial grant leads to the settings prompt instead of the gallery.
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
     * Configures a single-image gallery with a camera shortcut, no GIFs and compression enabled.
     * The result handler reads getCompressPath, which relies on that compression setting.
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
                        // A null list and an empty list each get their own toast and leave the
                        // configuration untouched.
                        if (list == null){
                            Toast.makeText(mActivity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (list.size() == 0){
                            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // With maxSelectNum(1), only the first entry is used.
                        LocalMedia localMedia = list.get(0);
                        // Recycles the previous background bitmap before decoding the new one, so
                        // at most one picked background is held. The configuration still points at
                        // the old bitmap until bgBitmap is reassigned just below.
                        if (mBitmapBg != null && !mBitmapBg.isRecycled()){
                            mBitmapBg.recycle();
                        }
                        mBitmapBg = BitmapUtils.getBitmapForPath(localMedia.getCompressPath());
                        mQrcodeConfig.qrcodeOption.bgBitmap = mBitmapBg;
                        // A background image always turns the mask on, as a non-white background
                        // color does.
                        mQrcodeConfig.qrcodeOption.enableMask = true;
                        mRenderCallback.requestRender();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * 显示颜色选择框
     */
    private void showColorPicker(int dialogId){
        // A new dialog is created per click. The id registered here is passed back as
        // onColorSelected's first argument, which shadows this parameter, so the switch routes by
        // the returned value.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mActivity);
        colorPickerDialog.setColorPickerCallback(dialogId, new ColorPickerDialog.ColorPickerCallback() {
            @Override
            public void onColorSelected(int dialogId, int selectedColor) {
                // Only the configuration is null-checked here. The requestRender at the end
                // assumes the callback is also set.
                if (mQrcodeConfig == null){
                    return;
                }
                switch (dialogId){
                    case DIALOG_ID_PRECOLOR:
                        mQrcodeConfig.qrcodeOption.qrColor = selectedColor;
                        mColorQrColorForeground.setBackgroundColor(selectedColor);
                        break;
                    case DIALOG_ID_BGCOLOR:
                        mQrcodeConfig.qrcodeOption.bgColor = selectedColor;
                        // Choosing a color clears any background image, so the plain color takes
                        // effect.
                        mQrcodeConfig.qrcodeOption.bgBitmap = null;
                        // The mask is enabled for any color except exact white. For example,
                        // 0xFFFFFFFF disables it, while 0xFFFEFEFE enables it.
                        if (mQrcodeConfig.qrcodeOption.bgColor != Color.WHITE){
                            mQrcodeConfig.qrcodeOption.enableMask = true;
                        }else{
                            mQrcodeConfig.qrcodeOption.enableMask = false;
                        }
                        mColorQrColorBackground.setBackgroundColor(selectedColor);
                        break;
                    case DIALOG_ID_DETECTINNERCOLOR:
                        mQrcodeConfig.detectOption.detectInnerColor = selectedColor;
                        mColorQrColorInner.setBackgroundColor(selectedColor);
                        break;
                    case DIALOG_ID_DETECTOUTERCOLOR:
                        mQrcodeConfig.detectOption.detectOuterColor = selectedColor;
                        mColorQrColorOuter.setBackgroundColor(selectedColor);
                        break;
                    case DIALOG_ID_GRADIENTCOLOR:
                        mQrcodeConfig.qrcodeOption.gradientColor = selectedColor;
                        // Picking a gradient color switches to style 1 and checks the round
                        // button. If that button was not already checked, the group listener also
                        // fires, stores 1 again and requests a render, so two renders can result.
                        mQrcodeConfig.qrcodeOption.gradientStyle = 1;
                        mColorQrColorGredient.setBackgroundColor(selectedColor);
                        mRbQrColorGredientRound.setChecked(true);
                        break;
                }
                mRenderCallback.requestRender();
            }
        });
        colorPickerDialog.show();
    }
}
