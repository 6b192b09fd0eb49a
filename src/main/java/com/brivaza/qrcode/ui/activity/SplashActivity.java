/*
 * Runs the app's start-up gate before the main screen. On first launch a consent dialog must be
 * confirmed before the SDK is initialized; after that the network is checked and a remote config
 * is fetched. Then an optional splash ad is shown, with a one-time phone-state permission request,
 * before MainActivity is opened or the screen just closes. Each step calls the next only on
 * success. Network and config failures end in blocking retry dialogs instead, and back presses are
 * ignored so the flow cannot be skipped. The ad wrapper is created late and shared with the
 * lifecycle callbacks, which forward to it only once it exists.
 */
package com.brivaza.qrcode.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ad.AdvertiseStrategy;
import com.brivaza.qrcode.ad.SplashAdWrapper;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.bean.CommonConfigBean;
import com.brivaza.qrcode.dialogs.GuideDialog;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.RetrofitUtils;
import com.brivaza.qrcode.utils.NetStateUtils;
import com.brivaza.qrcode.utils.SaveUtils;
import com.brivaza.qrcode.utils.TransSetting;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity {
    /**
     * Intent extra read in initData; it defaults to true, and false makes the flow finish without
     * opening MainActivity, so the caller underneath is shown again.
     */
    public static final String KEY_START_MAIN="key_start_main";
    private FrameLayout mFrameActivitySplashContainer;
    private TextView mTvActivitySplashCountdown;
    /**
     * 是否启动首页
     */
    private boolean mStartMainPage;
    /**
     * Stays null until showAd runs, so every lifecycle callback below null-checks it before
     * forwarding.
     */
    private SplashAdWrapper mSplashAdWrapper;
    private RelativeLayout mRlActivitySplash;

    @Override
    public void initView() {
        mRlActivitySplash=findViewById(R.id.rl_activity_splash);
        mFrameActivitySplashContainer=findViewById(R.id.frame_activity_splash_container);
        mTvActivitySplashCountdown=findViewById(R.id.tv_activity_splash_countdown);
    }

    @Override
    public void initData() {
        // The system sets this flag when an existing task is brought forward rather than started
        // fresh; finishing here stops the whole splash flow from running again over it.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }
        // Read before readProtocol so that jumpActivity, which runs much later and asynchronously,
        // already knows whether to open the main screen.
        mStartMainPage=getIntent().getBooleanExtra(KEY_START_MAIN, true);


        readProtocol();
    }

    /**
     * 阅读协议
     */
    private void readProtocol(){
        // Consent is remembered under "read_protocol"; both branches call initSDK only after
        // consent exists and before any network work.
        if(SaveUtils.getBoolean("read_protocol", false)){
            BaseApplication.application.initSDK();
            checkNetState(this);
        }else {
            GuideDialog guideDialog=new GuideDialog(this);
            guideDialog.setOnConfirmListener(new GuideDialog.OnConfirmListener() {
                @Override
                public void confirm() {
                    BaseApplication.application.initSDK();
                    // The flag is written only on confirm, so quitting finishes the screen and the
                    // dialog reappears on the next launch.
                    SaveUtils.putBoolean("read_protocol", true);
                    checkNetState(mActivity);
                }

                @Override
                public void quit() {
                    finish();
                }
            });
            guideDialog.show();
        }


    }

    /**
     * 判断网络
     */
    private void checkNetState(Activity context){
        // A state of 0 is treated as offline; any other value goes straight to the config request.
        int netState = NetStateUtils.getNetState(context);
        if(netState==0){
            showNetDialog();
        }else {
                getConfigInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mSplashAdWrapper!=null){
            mSplashAdWrapper.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mSplashAdWrapper!=null){
            mSplashAdWrapper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSplashAdWrapper !=null){
            mSplashAdWrapper.destroy();
        }
    }

    /**
     * 获取配置信息
     */
    private void getConfigInfo(){
        // The request runs on the io scheduler and the result is handled on the main thread, where
        // dialogs and views can be touched. Success needs ret equal to "0" and a non-null data
        // object. Any other response, or an error, opens the retry dialog.
        RetrofitUtils.getInstance().build().create(BaseApi.class)
                .getConfig("app_audit_info")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CommonConfigBean>() {
                    @Override
                    public void accept(CommonConfigBean config) throws Exception {
                        CommonConfigBean.DataBean data = config.getData();
                        if("0".equals(config.getRet()) && data!=null){
                            // The returned value is persisted before the ad decision, so it is
                            // stored even when no ad is shown.
                            SaveUtils.putString("audit_info", data.getVal());
                            loadAd();
                        }else {
                            retryConfirm();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        retryConfirm();
                    }
                });
    }

    /**
     * 获取配置异常
     */
    private void retryConfirm(){
        // Non-cancelable, including outside touches, so the user must pick Cancel (which finishes)
        // or retry. Retry calls getConfigInfo again, which can reopen this dialog with no limit.
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setTitle("数据异常")
                .setMessage("数据获取异常将影响您的使用，请重新获取配置后再试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getConfigInfo();
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 没有网络弹框
     */
    private void showNetDialog(){
        // Same blocking pattern as retryConfirm, but retry re-runs checkNetState, so the user
        // loops here until the network state is non-zero or they cancel.
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setTitle("网络异常")
                .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkNetState(SplashActivity.this);
                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 广告加载
     */
    private void loadAd(){
        // When no splash ad is wanted, the permission request and the ad are both skipped and the
        // screen navigates at once.
        if(AdvertiseStrategy.isShowSplashAdvertise()){
            requstPermission();
        }else {
            jumpActivity();
        }
    }

    /**
     * 请求权限
     */
    private void requstPermission(){
        // The ad area is made visible before any permission prompt, so it is already showing while
        // the system dialog is up.
        mRlActivitySplash.setVisibility(View.VISIBLE);
        RxPermissions rxPermissions=new RxPermissions(this);
        // The request is made only when the permission is missing and TransSetting allows it, and
        // the attempt is recorded first. The result is ignored: the ad is shown whether the user
        // grants or denies.
        if(!rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE) && TransSetting.canRequirePermission()){
            TransSetting.saveRequirePermission();
            rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(b -> showAd());
        }else {
            showAd();
        }
    }

    /**
     * 显示广告
     */
    private void showAd(){
        // onResume is called by hand because the activity's own onResume has already run while the
        // wrapper was still null.
        mSplashAdWrapper = new SplashAdWrapper(mActivity, mRlActivitySplash, mFrameActivitySplashContainer, mTvActivitySplashCountdown);
        mSplashAdWrapper.startLoad();
        mSplashAdWrapper.onResume();
        mSplashAdWrapper.setSplashCallback(new SplashAdWrapper.SplashCallback() {
            @Override
            public void success() {
                // The isFinishing check keeps a late callback from starting MainActivity after the
                // screen has already been closed.
                if(!isFinishing()){
                    jumpActivity();
                }
            }
        });
    }

    /**
     * 页面跳转
     */
    private void jumpActivity(){
        // finish runs in both cases, so the splash never stays in the back stack behind
        // MainActivity.
        if(mStartMainPage){
            startActivity(new Intent(mActivity, MainActivity.class));
        }
        finish();
    }

    @Override
    public boolean isNeedStatubar() {
        return false;
    }

    @Override
    public int getRootView() {
        return R.layout.activity_splash;
    }

    /**
     * Left empty so that back presses do nothing; the screen closes only through a dialog's cancel
     * button or the end of the flow.
     */
    @Override
    public void onBackPressed() {

    }
}
