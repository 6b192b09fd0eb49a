/*
 * Collects two pictures, a QR code image and a background, and passes both to CombineActivity.
 * Taps on the two image views each go through a storage-permission check. When the permission is
 * missing, an explanatory PermissionDialog is shown before the system prompt. After that a
 * single-item picker opens. Each pick is stored in its own field and previewed with Glide. The
 * make button only continues once both fields are set.
 */
package com.brivaza.qrcode.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.dialogs.PermissionDialog;
import com.brivaza.qrcode.utils.GlideEngine;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

/**
 * 创建模板
 */
public class TemplateActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private ImageView mImgActivityTemplateQrcode;
    private ImageView mImgActivityTemplateBack;
    private TextView mTvActivityTemplateMake;
    /**
     * Null until a QR pick succeeds; each new pick replaces the previous one.
     */
    private LocalMedia mQrcodeMedia;
    /**
     * Background pick, set by chooseBack; like the QR field it must be non-null before combining.
     */
    private LocalMedia mBackMedia;
    private int mType;
    @Override
    public int getRootView() {
        return R.layout.activity_template;
    }

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mImgLayoutTitleReturn=findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName=findViewById(R.id.tv_layout_title_name);
        mImgActivityTemplateQrcode=findViewById(R.id.img_activity_template_qrcode);
        mImgActivityTemplateBack=findViewById(R.id.img_activity_template_back);
        mTvActivityTemplateMake=findViewById(R.id.tv_activity_template_make);

        mTvLayoutTitleName.setText("制作模板");

        mImgLayoutTitleReturn.setOnClickListener(this);
        mImgActivityTemplateQrcode.setOnClickListener(this);
        mImgActivityTemplateBack.setOnClickListener(this);
        mTvActivityTemplateMake.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        // The two image taps share requestPermission and differ only in the type code: 0 picks the
        // QR image, 1 picks the background.
        switch (v.getId()){
            case R.id.img_layout_title_return:
                finish();
                break;
            case R.id.img_activity_template_qrcode:
                //选择二维码
                requestPermission(0);
                break;
            case R.id.img_activity_template_back:
                //选择底图
                requestPermission(1);
                break;
            case R.id.tv_activity_template_make:
                //开始制作
                if(mQrcodeMedia==null){
                    Toast.makeText(mActivity, "请选择二维码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mBackMedia==null){
                    Toast.makeText(mActivity, "请选择底图", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both picked LocalMedia objects travel as intent extras under "qrcode" and
                // "back"; nothing else is passed.
                Intent intent1=new Intent(mActivity, CombineActivity.class);
                intent1.putExtra("qrcode", mQrcodeMedia);
                intent1.putExtra("back", mBackMedia);
                startActivity(intent1);
                break;
        }
    }

    /**
     * type 0 leads to chooseQrcode and any other value to chooseBack. When the storage permission
     * is already granted the picker opens at once. Otherwise the system request is issued only
     * from the PermissionDialog callback, and a denial shows a dialog pointing the user to system
     * settings instead of opening the picker.
     */
    private void requestPermission(int type){
        RxPermissions rxPermissions=new RxPermissions(mActivity);
        if(!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            PermissionDialog permissionDialog=new PermissionDialog();
            permissionDialog.setCallback(() ->  rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(b -> {
                        if(b){
                            if(type==0){
                                chooseQrcode();
                            }else {
                                chooseBack();
                            }
                        }else {
                            PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                        }
                    }));
            // The dialog is a fragment shown under the tag "dialog_request_permission"; the system
            // prompt waits until its callback fires.
            permissionDialog.show(getSupportFragmentManager(), "dialog_request_permission");
        }else {
            if(type==0){
                chooseQrcode();
            }else {
                chooseBack();
            }
        }
    }

    /**
     * 选择二维码
     */
    public void chooseQrcode(){

        // Images only, one item at most, with a camera option in the picker.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null list and an empty list get different messages, and neither
                        // changes the current selection.
                        if(result==null){
                            Toast.makeText(mActivity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(result.size()==0){
                            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first item is used, which maxSelectNum(1) makes the whole
                        // result; the preview is loaded from its path.
                        mQrcodeMedia = result.get(0);
                        Glide.with((Activity) mActivity).load(mQrcodeMedia.getPath()).into(mImgActivityTemplateQrcode);
                    }

                    // Cancelling leaves any earlier selection and preview untouched.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 选择底图
     */
    public void chooseBack(){
        // Uses a wider media filter than chooseQrcode and allows GIFs, so the background can be
        // something other than a still image.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(1)
                .isCamera(true)
                .isGif(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if(result==null){
                            Toast.makeText(mActivity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(result.size()==0){
                            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Same handling as the QR pick, but stores into mBackMedia and previews
                        // into the background view.
                        mBackMedia = result.get(0);
                        Glide.with((Activity) mActivity).load(mBackMedia.getPath()).into(mImgActivityTemplateBack);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
