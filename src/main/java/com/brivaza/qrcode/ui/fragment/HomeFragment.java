/*
 * Builds the home screen: a three-column grid with one cell per ContentEnum value, a scan button,
 * and an optional native ad. Tapping a cell opens EditActivity with that entry's title. The scan
 * button checks camera and storage-write permission. If either is missing, an explanation dialog
 * comes first and the system request runs from its callback. The scanner is then started for a
 * result, and onActivityResult sends the decoded text on to ScanResultActivity. initData uses the
 * views bound in initView, so initView must run first.
 */
package com.brivaza.qrcode.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ad.AdvertiseStrategy;
import com.brivaza.qrcode.ad.NativeAdWrapper;
import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.bean.ContentEnum;
import com.brivaza.qrcode.dialogs.PermissionDialog;
import com.brivaza.qrcode.ui.activity.EditActivity;
import com.brivaza.qrcode.ui.activity.ScanResultActivity;
import com.brivaza.qrcode.ui.adapter.HomeContentAdapter;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yzq.zxinglibrary.android.CaptureActivity;

import io.reactivex.functions.Consumer;

public class HomeFragment extends BaseFragment {
    /**
     * Passed to startActivityForResult in scan and matched again in onActivityResult; results with
     * any other request code are ignored here.
     */
    public static final int REQUEST_SCAN = 120;
    private RelativeLayout mRlFragmentHomeTitle;
    private ImageView mImgFragmentHomeScan;
    private RecyclerView mGridFragmentHome;
    private FrameLayout frameFragmentHomeAd;

    /**
     * Stays null when ads are switched off, which is why onDestroy checks it before destroying.
     */
    private NativeAdWrapper mNativeAdWrapper;

    @Override
    public void initView(View view) {
        mRlFragmentHomeTitle = (RelativeLayout) view.findViewById(R.id.rl_fragment_home_title);
        mImgFragmentHomeScan = (ImageView) view.findViewById(R.id.img_fragment_home_scan);
        mGridFragmentHome = (RecyclerView) view.findViewById(R.id.grid_fragment_home);
        frameFragmentHomeAd = (FrameLayout) view.findViewById(R.id.frame_fragment_home_ad);

        mImgFragmentHomeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
    }

    @Override
    public void initData() {
        // The click listener indexes this same array by position, so a tap on cell n opens the
        // editor for values[n], as long as the adapter shows items in array order.
        ContentEnum[] values = ContentEnum.values();
        HomeContentAdapter adapter = new HomeContentAdapter(mActivity, values);
        // Three columns per row, so seven entries would lay out as rows of 3, 3 and 1.
        mGridFragmentHome.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mGridFragmentHome.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeContentAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mActivity, EditActivity.class);
                // Sends the entry's display title, not its enum name or ordinal, under the key
                // "name"; QrcodeContentFragment compares that key's value against titles to choose
                // its starting type.
                intent.putExtra("name", values[position].getTitle());
                startActivity(intent);
            }
        });
        loadAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are required, so a scan the user backs out of (a non-OK result) never
        // reaches handleScan.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN) {
            handleScan(data);
        }
    }

    private void handleScan(Intent data) {
        // A null result intent is dropped silently; a missing "codedContent" extra still opens the
        // result screen with null data.
        if (data != null) {
            //返回结果
            String content = data.getStringExtra("codedContent");

            //展示
            Intent intent = new Intent(mActivity, ScanResultActivity.class);
            intent.putExtra("data", content);
            startActivity(intent);
        }
    }


    /**
     * Starts the scanner with REQUEST_SCAN at once when both checked permissions are already
     * granted; otherwise it starts only after the dialog callback and a successful system request.
     */
    public void scan() {
        RxPermissions rxPermissions = new RxPermissions(mActivity);
        // The explanation dialog appears when storage-write or camera is not granted. Only with
        // both granted does the scanner start at once.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            PermissionDialog permissionDialog = new PermissionDialog();
            permissionDialog.setText("使用权限：手机存储权限、相机权限 \n" +
                    "用途：拍摄、制作相应的图片并保存\n" +
                    "请授予相关权限");
            permissionDialog.setCallback(() -> {
                // RxPermissions emits a single true only when all three requested permissions are
                // granted, so one denial sends control to the settings hint instead of the
                // scanner.
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    startActivityForResult(new Intent(mActivity, CaptureActivity.class), REQUEST_SCAN);
                                } else {
                                    // On denial this shows a hint pointing to the phone settings
                                    // and does not ask again.
                                    PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                                }
                            }
                        });
            });
            // Only showing the dialog happens here; the actual permission request waits until the
            // dialog invokes its callback.
            permissionDialog.show(getFragmentManager(), "dialog_request_permission");
        } else {
            startActivityForResult(new Intent(mActivity, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    public void loadAd() {
        // When the strategy says no, no wrapper is created and the ad frame is left empty.
        if (AdvertiseStrategy.isShowAdvertise()) {
            mNativeAdWrapper = new NativeAdWrapper(requireActivity(), frameFragmentHomeAd);
            mNativeAdWrapper.startLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNativeAdWrapper != null) {
            mNativeAdWrapper.destroyAd();
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_home;
    }
}
