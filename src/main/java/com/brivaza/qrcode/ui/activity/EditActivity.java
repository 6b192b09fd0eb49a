/*
 * Hosts a two-page editor for a QR code: page 0 is a content fragment where text is entered, and
 * page 1 is a style fragment that renders the code as a bitmap. A radio group and the ViewPager
 * mirror each other, and the parse and save actions are shown only on the style page. Parse
 * decodes the rendered bitmap with the HMS scan kit and shows its text in a toast. Save first
 * makes sure storage permission is granted, then passes the bitmap through BaseApplication to
 * GenerateActivity. initView must run before initData, because the listeners added in initData use
 * the views found there.
 */
package com.brivaza.qrcode.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.dialogs.PermissionDialog;
import com.brivaza.qrcode.ui.adapter.CommonVpAdapter;
import com.brivaza.qrcode.ui.fragment.QrcodeContentFragment;
import com.brivaza.qrcode.ui.fragment.QrcodeStyleFragment;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mRootActivityEdit;
    private ImageView mImgActivityEditReturn;
    private TextView mTvActivityEditName;
    private RadioButton mRbActivityEditContent;
    private RadioButton mRbActivityEditStyle;
    private ViewPager mVpActivtyEdit;
    private RadioGroup mRgActivityEdit;
    /**
     * Fixed order: index 0 is the content fragment and index 1 the style fragment; the radio
     * listener and onPageSelected both rely on these positions.
     */
    List<Fragment> mBaseFragmentList = new ArrayList<>();
    private QrcodeStyleFragment mQrcodeStyleFragment;
    private TextView mTvEditParse;
    private TextView mTvEditSave;
    /**
     * Last bitmap taken from the style fragment for parsing or saving; it is kept so onDestroy can
     * recycle it.
     */
    private Bitmap mBitmapQRCode;

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mRootActivityEdit = (LinearLayout) findViewById(R.id.root_activity_edit);
        mImgActivityEditReturn = (ImageView) findViewById(R.id.img_activity_edit_return);
        mTvActivityEditName = (TextView) findViewById(R.id.tv_activity_edit_name);
        mRbActivityEditContent = (RadioButton) findViewById(R.id.rb_activity_edit_content);
        mRbActivityEditStyle = (RadioButton) findViewById(R.id.rb_activity_edit_style);
        mVpActivtyEdit = (ViewPager) findViewById(R.id.vp_activty_edit);
        mRgActivityEdit = (RadioGroup) findViewById(R.id.rg_activity_edit);


        // Keeps the pager and the extra actions in step with the radio buttons. The content button
        // hides parse and save and uses a white background; the style button shows them and
        // switches to the page background color. The body uses mTvEditParse and mTvEditSave, which
        // are assigned only below, so no check change may fire before those lines run.
        mRgActivityEdit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_activity_edit_content:
                        mVpActivtyEdit.setCurrentItem(0);
                        mTvEditParse.setVisibility(View.GONE);
                        mTvEditSave.setVisibility(View.GONE);
                        mRootActivityEdit.setBackgroundColor(getResources().getColor(R.color.color_white));
                        break;
                    case R.id.rb_activity_edit_style:
                        mVpActivtyEdit.setCurrentItem(1);
                        mTvEditParse.setVisibility(View.VISIBLE);
                        mTvEditSave.setVisibility(View.VISIBLE);
                        mRootActivityEdit.setBackgroundColor(getResources().getColor(R.color.color_page_back));
                        break;
                    default:
                        break;
                }
            }
        });
        mTvEditParse = (TextView) findViewById(R.id.tv_edit_parse);
        mTvEditSave = (TextView) findViewById(R.id.tv_edit_save);
        mImgActivityEditReturn.setOnClickListener(this);
        mTvEditParse.setOnClickListener(this);
        mTvEditSave.setOnClickListener(this);
        // Leaves the pager out of the view-state save and restore done for its parent hierarchy.
        mVpActivtyEdit.setSaveFromParentEnabled(false);
    }

    @Override
    public void initData() {

        // The caller's "name" extra is passed on unchanged as the content fragment's argument, so
        // a missing extra arrives there as null.
        String name = getIntent().getStringExtra("name");
        QrcodeContentFragment fragment = new QrcodeContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);

        mQrcodeStyleFragment = new QrcodeStyleFragment();

        // Hand-off from the content page. An empty message only shows a prompt. Otherwise the text
        // goes to the style fragment and the pager moves to page 1; onPageSelected then checks the
        // style button, and that shows the parse and save actions.
        fragment.setContentChangeCallback(new QrcodeContentFragment.ContentChangeCallback() {
            @Override
            public void change(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(mActivity, "请填写内容", Toast.LENGTH_SHORT).show();
                } else {
                    mQrcodeStyleFragment.changeMsg(msg);
                    mVpActivtyEdit.setCurrentItem(1);
                }
            }
        });

        mBaseFragmentList.add(fragment);
        mBaseFragmentList.add(mQrcodeStyleFragment);

        CommonVpAdapter adapter = new CommonVpAdapter(getSupportFragmentManager(), 1, mBaseFragmentList);
        mVpActivtyEdit.setAdapter(adapter);

        // Mirrors swipes back to the radio group: position 0 checks the content button and any
        // other position checks the style button. Checking a button fires the radio listener,
        // which calls setCurrentItem on the page that is already current, so the two listeners do
        // not keep calling each other.
        mVpActivtyEdit.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mRbActivityEditContent.setChecked(true);
                } else {
                    mRbActivityEditStyle.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_edit_return:
                finish();
                break;
            case R.id.tv_edit_parse:
                // Guards against a click that arrives before initData has created the style
                // fragment.
                if (mQrcodeStyleFragment == null)
                    return;
                Bitmap bitmap = mQrcodeStyleFragment.getBitmapQRCode();
                // Stored so that onDestroy can recycle it.
                mBitmapQRCode = bitmap;
                parseQrcode(bitmap);
                break;
            case R.id.tv_edit_save:
                reqeustPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only the most recently fetched bitmap, and skips it if it has already been
        // recycled.
        if(mBitmapQRCode!=null&&!mBitmapQRCode.isRecycled()){
            mBitmapQRCode.recycle();
        }
    }

    /**
     * 解析二维码内容
     */
    public void parseQrcode(Bitmap bitmap) {
        // Decodes the rendered bitmap directly with the scan kit, using the scan-type and
        // photo-mode options as given.
        HmsScan[] hmsScan = ScanUtil.decodeWithBitmap(
                mActivity, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0)
                        .setPhotoMode(false)
                        .create());

        // Only the first result is shown. A null or empty array and a first result with empty text
        // both lead to the same prompt to adjust the code.
        if (hmsScan != null && hmsScan.length > 0) {
            if (!TextUtils.isEmpty(hmsScan[0].getOriginalValue())) {
                Toast.makeText(this, hmsScan[0].getOriginalValue(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "请调整二维码以方便识别", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "请调整二维码以方便识别", Toast.LENGTH_SHORT).show();
        }
    }

    public void reqeustPermission() {

        RxPermissions rxPermissions = new RxPermissions(mActivity);
        // Only the write permission decides the path. Without it, an explanation dialog comes
        // first, and the system request starts only when the user confirms that dialog.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialog dialog = new PermissionDialog();
            dialog.setText("使用权限：手机存储权限 \n" +
                    "用途：制作相应的图片并保存\n" +
                    "请授予相关权限");

            dialog.setCallback(() -> {
                rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                Bitmap bitmap = mQrcodeStyleFragment.getBitmapQRCode();
                                mBitmapQRCode = bitmap;
                                saveBitmap(bitmap);
                            } else {
                                PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                            }
                        });
            });
            dialog.show(getSupportFragmentManager(), "dialog_request_permission");
            // Returns here so the save does not run before permission is known; in this path the
            // save happens later, inside the subscription.
            return;
        }

        // Permission is already granted, so the current bitmap is fetched and saved at once.
        Bitmap bitmap = mQrcodeStyleFragment.getBitmapQRCode();
        mBitmapQRCode = bitmap;
        saveBitmap(bitmap);
    }

    private void saveBitmap(Bitmap bitmap) {
        // Passes the bitmap to GenerateActivity through the application-wide store under the key
        // "bitmap", instead of putting it in the intent.
        BaseApplication.putData("bitmap", bitmap);
        Intent intent = new Intent(this, GenerateActivity.class);
        startActivity(intent);
    }

    @Override
    public int getRootView() {
        return R.layout.activity_edit;
    }
}
