/*
 * Lets the user enter text for a QR code template and starts generating it. The template strategy
 * arrives through BaseApplication's shared data under "template", and the screen closes if it is
 * absent. Its download starts at once. A QrcodeContentFragment collects the text. Non-empty text
 * triggers a storage-permission request. Once it is granted, the strategy and text are placed in
 * shared data and TemplateProgressActivity is opened. Leaving the screen removes the fragment and
 * clears the "template" slot.
 */
package com.brivaza.qrcode.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;
import com.brivaza.qrcode.features.template.TemplateDownloader;
import com.brivaza.qrcode.ui.fragment.QrcodeContentFragment;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 二维码内容页
 */
public class TemplateContentActivity extends BaseActivity{
    private RelativeLayout mRlLayoutTitleRoot;
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private TextView mTvLayoutTitleConfirm;
    private FrameLayout mFrameTemplateContent;
    private QrcodeContentFragment mQrcodeContentFragment;
    private QrcodeTemplateStrategy mQrcodeTemplateStrategy;
    @Override
    public boolean isNeedStatubar() {
        return true;
    }

    @Override
    public int getRootView() {
        return R.layout.activity_template_content;
    }

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mRlLayoutTitleRoot=findViewById(R.id.rl_layout_title_root);
        mImgLayoutTitleReturn=findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName=findViewById(R.id.tv_layout_title_name);
        mTvLayoutTitleConfirm=findViewById(R.id.tv_layout_title_confirm);
        mFrameTemplateContent=findViewById(R.id.frame_template_content);

        mImgLayoutTitleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFragment();
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mTvLayoutTitleName.setText("模板");

        // The strategy is handed over through the application's shared data, not the intent;
        // without it nothing on this screen can work, so the screen finishes.
        mQrcodeTemplateStrategy = (QrcodeTemplateStrategy)BaseApplication.getData("template");
        if(mQrcodeTemplateStrategy==null){
            finish();
            return;
        }

        // The download starts as soon as the screen opens, before any text has been entered.
        TemplateDownloader templateDownloader=new TemplateDownloader(mActivity, mQrcodeTemplateStrategy);
        templateDownloader.download();

        mQrcodeContentFragment=new QrcodeContentFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment fills the frame_template_content container; its content callback is what
        // drives the rest of the flow.
        fragmentTransaction.add(R.id.frame_template_content, mQrcodeContentFragment);
        fragmentTransaction.commit();

        Bundle bundle=new Bundle();
        bundle.putString("name", "文本");
        mQrcodeContentFragment.setArguments(bundle);
        mQrcodeContentFragment.setContentChangeCallback(new QrcodeContentFragment.ContentChangeCallback() {
            @Override
            public void change(String content) {
                // Empty text only shows a toast; no permission request or navigation follows.
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mQrcodeTemplateStrategy ==null){
                    return;
                }
                requestPermission(content);

            }
        });


    }

    private void requestPermission(String content){
        RxPermissions rxPermissions = new RxPermissions(this);
        // Read and write storage are requested together, and RxPermissions emits a single true
        // only when every requested permission is granted.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean) {
                            // Strategy and text go through shared data under "template_strategy"
                            // and "template_content"; the intent itself carries only type 0.
                            BaseApplication.putData("template_strategy", mQrcodeTemplateStrategy);
                            BaseApplication.putData("template_content", content);
                            Intent intent=new Intent(mActivity, TemplateProgressActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }else {
                            PermissionDialogUtil.showPermissionDialog(TemplateContentActivity.this, "缺少权限，请前往手机设置开启");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field and the "template" slot so the strategy is not held after the screen is
        // gone; System.gc is only a request to the runtime.
        mQrcodeTemplateStrategy =null;
        System.gc();
        BaseApplication.putData("template", null);
    }

    @Override
    public void onBackPressed() {
        // The fragment is removed after the default back handling has already started finishing
        // the activity.
        super.onBackPressed();
        deleteFragment();
    }

    /**
     * Removes the content fragment and drops the reference; the return button calls this before
     * finish.
     */
    public void deleteFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(mQrcodeContentFragment);
        fragmentTransaction.commit();
        mQrcodeContentFragment=null;
    }
}
