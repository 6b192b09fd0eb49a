/*
 * Shows the text passed in the "data" extra and lets the user copy it to the clipboard. The copy
 * reads the text back from the TextView rather than from the extra, so whatever is on screen is
 * what gets copied. When that text is empty, nothing is copied and no toast appears.
 */
package com.brivaza.qrcode.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;

/**
 * 描述 扫描结果界面
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private ImageView mImgLayoutTitleConfirm;
    private TextView mTvActivityScanResultContent;
    private TextView mTvActivityScanResultCopy;

    @Override
    public int getRootView() {
        return R.layout.activity_scan_result;
    }

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));

        mImgLayoutTitleReturn = findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName = findViewById(R.id.tv_layout_title_name);
        mImgLayoutTitleConfirm = findViewById(R.id.img_layout_title_confirm);
        mTvActivityScanResultContent = findViewById(R.id.tv_activity_scan_result_content);
        mTvActivityScanResultCopy = findViewById(R.id.tv_activity_scan_result_copy);

        // The title is set in code, because the title bar views are looked up by generic
        // layout_title ids.
        mTvLayoutTitleName.setText("扫描结果");


        mImgLayoutTitleReturn.setOnClickListener(this);
        mTvActivityScanResultCopy.setOnClickListener(this);

    }

    @Override
    public void initData() {
        Intent i = getIntent();
        // If the extra is missing, setText(null) shows an empty view. copy() then sees empty text
        // and does nothing.
        String content = i.getStringExtra("data");
        mTvActivityScanResultContent.setText(content);
    }

    private void copy() {
        String content = mTvActivityScanResultContent.getText().toString();
        // The toast appears only after a non-empty string has been placed on the clipboard.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // This stores plain text through ClipboardManager.setText, replacing whatever the
            // clipboard held before.
            clip.setText(content);
            Toast.makeText(mActivity, "已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_layout_title_return:
                finish();
                break;
            case R.id.tv_activity_scan_result_copy:// 复制
                copy();
                break;
            default:
                break;
        }
    }
}
