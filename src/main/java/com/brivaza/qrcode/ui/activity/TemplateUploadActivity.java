/*
 * Builds a QR-code template from a form and uploads it as a multipart request with two image
 * files. Tapping either image view asks for storage permissions, opens a one-item gallery picker,
 * previews the pick with Glide and stores its file path in mBackgroundPath (type 0) or mTitePage
 * (any other type). On Android Q and later, that path is the one returned by CopyFileTask instead.
 * The radio-group listeners write style codes into mQrcodeTemplateStrategy and its shared
 * mQrcodeConfig as soon as a choice changes, while the text fields are read only when upload runs.
 * The confirm button checks both paths, shows a progress dialog and calls upload, which serializes
 * the config with Gson, posts it through Retrofit on an IO thread and dismisses the dialog on the
 * main thread.
 */
package com.brivaza.qrcode.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.CommonBean;
import com.brivaza.qrcode.http.RetrofitUtils;
import com.brivaza.qrcode.task.CopyFileTask;
import com.brivaza.qrcode.utils.GlideEngine;
import com.brivaza.qrcode.utils.PermissionDialogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 功能说明：上传模板activity
 */
public class TemplateUploadActivity extends BaseActivity {

    private RelativeLayout mRlLayoutTitleRoot;
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private TextView mTvLayoutTitleConfirm;
    private ImageView mImgTemplateUploadTitlepage;
    private ImageView mImgTemplateUploadBackground;
    private RadioGroup mRgTemplateUploadBacktype;
    private EditText mEditTemplateUploadRotate;
    private EditText mEditTemplateUploadXoffset;
    private EditText mEditTemplateUploadYoffset;
    private EditText mEditTemplateUploadSize;
    private RadioGroup mRgTemplateUploadCombine;
    private RadioButton mRbTemplateUploadCombineNormal;
    private RadioButton mRbTemplateUploadCombineXfermode;
    private EditText mEditTemplateUploadBackcolor;
    private CheckBox mCbTemplateUploadMask;
    private RadioGroup mRgTemplateUploadError;
    private RadioButton mRbTemplateUploadErrorHigh;
    private RadioButton mRbTemplateUploadErrorMiddle;
    private RadioButton mRbTemplateUploadErrorLow;
    private RadioButton mRbTemplateUploadErrorLowest;
    private EditText mEditTemplateUploadGradient;
    private RadioGroup mRgTemplateUploadGradient;
    private RadioButton mRbTemplateUploadGradientNull;
    private RadioButton mRbTemplateUploadGradientOval;
    private RadioButton mRbTemplateUploadGradientHorizontal;
    private RadioButton mRbTemplateUploadGradientVertical;
    private RadioButton mRbTemplateUploadGradientPositive;
    private RadioButton mRbTemplateUploadGradientNegative;
    private EditText mEditTemplateUploadQrcodeColor;
    private EditText mEditTemplateUploadPadding;
    private RadioGroup mRgTemplateUploadDot;
    private RadioButton mRbTemplateUploadDotRect;
    private RadioButton mRbTemplateUploadDotOval;
    private RadioButton mRbTemplateUploadDotWater;
    private RadioGroup mRgTemplateUploadOuter;
    private RadioButton mRbTemplateUploadOuter1;
    private RadioButton mRbTemplateUploadOuter2;
    private RadioButton mRbTemplateUploadOuter3;
    private RadioButton mRbTemplateUploadOuter4;
    private RadioButton mRbTemplateUploadOuter5;
    private RadioButton mRbTemplateUploadOuter6;
    private RadioGroup mRgTemplateUploadInner;
    private RadioButton mRbTemplateUploadInner1;
    private RadioButton mRbTemplateUploadInner2;
    private RadioButton mRbTemplateUploadInner3;
    private RadioButton mRbTemplateUploadInner4;
    private RadioButton mRbTemplateUploadInner5;
    private RadioButton mRbTemplateUploadInner6;
    private Button mBtTemplateUploadConfirm;
    private EditText mEditTemplateUploadTheme;
    private LinearLayout mLlTemplateUploadAreacolor;
    private EditText mEditTemplateUploadAreacolor;
    /**
     * Created anew on each confirm tap that passes the image checks. upload and both of its
     * network callbacks call dismiss on it, so upload must not run before the button has created
     * it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The same object as mQrcodeTemplateStrategy.qrcodeConfig, linked in initData. The listeners
     * write into qrcodeOption and detectOption through this field, and those values reach the
     * server inside the JSON part named qrcodeConfig.
     */
    private QrcodeConfig mQrcodeConfig;
    /**
     * The one strategy object for this activity. It is never recreated after initData, so settings
     * from an earlier upload stay in place unless the form overwrites them.
     */
    private QrcodeTemplateStrategy mQrcodeTemplateStrategy;
    /**
     * Local file path of the picked background image. It stays null until a pick completes. On
     * Android Q and later, the copy task's callback sets it some time after the pick.
     */
    private String mBackgroundPath;
    /**
     * Local file path of the picked cover image, filled the same way as mBackgroundPath but for
     * picks made with a type other than 0.
     */
    private String mTitePage;

    @Override
    public boolean isNeedStatubar() {
        return true;
    }

    @Override
    public int getRootView() {
        return R.layout.activity_template_upload;
    }

    /**
     * Binds every view by id and installs the click and checked-change listeners. Those listeners
     * dereference mQrcodeTemplateStrategy and mQrcodeConfig, so initData must have created both
     * objects before the user changes any choice.
     */
    @Override
    public void initView() {
        // Makes the status bar white to match the title bar. isNeedStatubar returns true above.
        changeStatubarColor(getResources().getColor(R.color.color_white));

        mRlLayoutTitleRoot = (RelativeLayout) findViewById(R.id.rl_layout_title_root);
        mImgLayoutTitleReturn = (ImageView) findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName = (TextView) findViewById(R.id.tv_layout_title_name);
        mTvLayoutTitleConfirm = (TextView) findViewById(R.id.tv_layout_title_confirm);
        mImgTemplateUploadTitlepage = (ImageView) findViewById(R.id.img_template_upload_titlepage);
        mImgTemplateUploadBackground = (ImageView) findViewById(R.id.img_template_upload_background);
        mEditTemplateUploadRotate = (EditText) findViewById(R.id.edit_template_upload_rotate);
        mEditTemplateUploadXoffset = (EditText) findViewById(R.id.edit_template_upload_xoffset);
        mEditTemplateUploadYoffset = (EditText) findViewById(R.id.edit_template_upload_yoffset);
        mEditTemplateUploadSize = (EditText) findViewById(R.id.edit_template_upload_size);
        mRgTemplateUploadCombine = (RadioGroup) findViewById(R.id.rg_template_upload_combine);
        mRbTemplateUploadCombineNormal = (RadioButton) findViewById(R.id.rb_template_upload_combine_normal);
        mRbTemplateUploadCombineXfermode = (RadioButton) findViewById(R.id.rb_template_upload_combine_xfermode);
        mEditTemplateUploadBackcolor = (EditText) findViewById(R.id.edit_template_upload_backcolor);
        mCbTemplateUploadMask = (CheckBox) findViewById(R.id.cb_template_upload_mask);
        mRgTemplateUploadError = (RadioGroup) findViewById(R.id.rg_template_upload_error);
        mRbTemplateUploadErrorHigh = (RadioButton) findViewById(R.id.rb_template_upload_error_high);
        mRbTemplateUploadErrorMiddle = (RadioButton) findViewById(R.id.rb_template_upload_error_middle);
        mRbTemplateUploadErrorLow = (RadioButton) findViewById(R.id.rb_template_upload_error_low);
        mRbTemplateUploadErrorLowest = (RadioButton) findViewById(R.id.rb_template_upload_error_lowest);
        mEditTemplateUploadGradient = (EditText) findViewById(R.id.edit_template_upload_gradient);
        mRgTemplateUploadGradient = (RadioGroup) findViewById(R.id.rg_template_upload_gradient);
        mRbTemplateUploadGradientNull = (RadioButton) findViewById(R.id.rb_template_upload_gradient_null);
        mRbTemplateUploadGradientOval = (RadioButton) findViewById(R.id.rb_template_upload_gradient_oval);
        mRbTemplateUploadGradientHorizontal = (RadioButton) findViewById(R.id.rb_template_upload_gradient_horizontal);
        mRbTemplateUploadGradientVertical = (RadioButton) findViewById(R.id.rb_template_upload_gradient_vertical);
        mRbTemplateUploadGradientPositive = (RadioButton) findViewById(R.id.rb_template_upload_gradient_positive);
        mRbTemplateUploadGradientNegative = (RadioButton) findViewById(R.id.rb_template_upload_gradient_negative);
        mEditTemplateUploadQrcodeColor = (EditText) findViewById(R.id.edit_template_upload_qrcode_color);
        mEditTemplateUploadPadding = (EditText) findViewById(R.id.edit_template_upload_padding);
        mRgTemplateUploadDot = (RadioGroup) findViewById(R.id.rg_template_upload_dot);
        mRbTemplateUploadDotRect = (RadioButton) findViewById(R.id.rb_template_upload_dot_rect);
        mRbTemplateUploadDotOval = (RadioButton) findViewById(R.id.rb_template_upload_dot_oval);
        mRbTemplateUploadDotWater = (RadioButton) findViewById(R.id.rb_template_upload_dot_water);
        mRgTemplateUploadOuter = (RadioGroup) findViewById(R.id.rg_template_upload_outer);
        mRbTemplateUploadOuter1 = (RadioButton) findViewById(R.id.rb_template_upload_outer_1);
        mRbTemplateUploadOuter2 = (RadioButton) findViewById(R.id.rb_template_upload_outer_2);
        mRbTemplateUploadOuter3 = (RadioButton) findViewById(R.id.rb_template_upload_outer_3);
        mRbTemplateUploadOuter4 = (RadioButton) findViewById(R.id.rb_template_upload_outer_4);
        mRbTemplateUploadOuter5 = (RadioButton) findViewById(R.id.rb_template_upload_outer_5);
        mRbTemplateUploadOuter6 = (RadioButton) findViewById(R.id.rb_template_upload_outer_6);
        mRgTemplateUploadInner = (RadioGroup) findViewById(R.id.rg_template_upload_inner);
        mRbTemplateUploadInner1 = (RadioButton) findViewById(R.id.rb_template_upload_inner_1);
        mRbTemplateUploadInner2 = (RadioButton) findViewById(R.id.rb_template_upload_inner_2);
        mRbTemplateUploadInner3 = (RadioButton) findViewById(R.id.rb_template_upload_inner_3);
        mRbTemplateUploadInner4 = (RadioButton) findViewById(R.id.rb_template_upload_inner_4);
        mRbTemplateUploadInner5 = (RadioButton) findViewById(R.id.rb_template_upload_inner_5);
        mRbTemplateUploadInner6 = (RadioButton) findViewById(R.id.rb_template_upload_inner_6);
        mBtTemplateUploadConfirm = (Button) findViewById(R.id.bt_template_upload_confirm);
        mEditTemplateUploadTheme = (EditText) findViewById(R.id.edit_template_upload_theme);
        mLlTemplateUploadAreacolor = (LinearLayout) findViewById(R.id.ll_template_upload_areacolor);
        mEditTemplateUploadAreacolor = (EditText) findViewById(R.id.edit_template_upload_areacolor);
        mRgTemplateUploadBacktype = (RadioGroup) findViewById(R.id.rg_template_upload_backtype);

        // The back arrow just finishes the activity. Nothing picked or typed is saved.
        mImgLayoutTitleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvLayoutTitleName.setText("上传模板");


        //背景图上传
        mImgTemplateUploadBackground.setOnClickListener(new View.OnClickListener() {
            // Type 0 passes through the permission request to choosePhoto, which treats the pick
            // as the background image.
            @Override
            public void onClick(View v) {
                /**
                 * 请求相应权限
                 */
                reqeustPermission(0);
            }
        });

        //封面上传
        mImgTemplateUploadTitlepage.setOnClickListener(new View.OnClickListener() {
            // Type 1 marks the pick as the cover image. choosePhoto treats any non-zero type the
            // same way.
            @Override
            public void onClick(View v) {
                /**
                 * 请求相应权限
                 */
                reqeustPermission(1);
            }
        });

        //背景图类型
        mRgTemplateUploadBacktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Stores 0 for the normal background button and 1 for the dynamic one. Any other id
            // leaves backType unchanged.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //普通
                //动态
                switch (checkedId) {
                    case R.id.rb_template_upload_backtype_normal:
                        mQrcodeTemplateStrategy.backType = 0;
                        break;

                    case R.id.rb_template_upload_backtype_dynamic:
                        mQrcodeTemplateStrategy.backType = 1;
                        break;

                    default:
                        break;
                }
            }
        });


        //二维码/模板复合方式   默认
        mRgTemplateUploadCombine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Switches how the QR code is combined with the template. The choice also drives the
            // background-colour field and the visibility of the area-colour row.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_template_upload_combine_normal:
                        // Normal mode clears the background-colour field, so upload skips it, and
                        // hides the area-colour row.
                        mQrcodeTemplateStrategy.combine = 0;
                        mEditTemplateUploadBackcolor.setText("");
                        mLlTemplateUploadAreacolor.setVisibility(View.GONE);
                        break;

                    // In xfermode the background field is set to #00ffffff, a fully transparent
                    // white in #AARRGGBB form. The area-colour row is shown, and upload reads it
                    // only while this button is checked.
                    case R.id.rb_template_upload_combine_xfermode:
                        mQrcodeTemplateStrategy.combine = 1;
                        mEditTemplateUploadBackcolor.setText("#00ffffff");
                        mLlTemplateUploadAreacolor.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        //渐变方式 默认
        mRgTemplateUploadGradient.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Sets gradientStyle from 0 to 5 following the order of the six buttons: none, oval,
            // horizontal, vertical, positive diagonal, negative diagonal.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //默认
                //椭圆形

                //水平
                //垂直

                //正向对角
                //反向对角
                switch (checkedId) {
                    case R.id.rb_template_upload_gradient_null:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 0;
                        break;

                    case R.id.rb_template_upload_gradient_oval:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 1;
                        break;

                    case R.id.rb_template_upload_gradient_horizontal:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 2;
                        break;

                    case R.id.rb_template_upload_gradient_vertical:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 3;
                        break;

                    case R.id.rb_template_upload_gradient_positive:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 4;
                        break;

                    case R.id.rb_template_upload_gradient_negative:
                        mQrcodeConfig.qrcodeOption.gradientStyle = 5;
                        break;

                    default:
                        break;
                }
            }
        });

        //纠错等级
        mRgTemplateUploadError.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //高
                //中
                //低
                //最低
                switch (checkedId) {
                    // The four buttons map in this order: high to H, middle to Q, low to M, lowest
                    // to L.
                    case R.id.rb_template_upload_error_high:
                        // The ZXing ErrorCorrectionLevel is stored directly in qrcodeOption and
                        // sent with the rest of the config when Gson serializes it.
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;

                    case R.id.rb_template_upload_error_middle:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.Q;
                        break;

                    case R.id.rb_template_upload_error_low:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.M;
                        break;

                    case R.id.rb_template_upload_error_lowest:
                        mQrcodeConfig.qrcodeOption.errorGrade = ErrorCorrectionLevel.L;
                        break;

                    default:
                        break;
                }
            }
        });

        //点样式 默认
        mRgTemplateUploadDot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Sets qrStyle to 0 for rectangular dots, 1 for round dots and 2 for drop-shaped dots.
            // An unmatched id keeps the previous value.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //矩形点
                //圆形点
                //水滴形点
                switch (checkedId) {
                    case R.id.rb_template_upload_dot_rect:
                        mQrcodeConfig.qrcodeOption.qrStyle = 0;
                        break;

                    case R.id.rb_template_upload_dot_oval:
                        mQrcodeConfig.qrcodeOption.qrStyle = 1;
                        break;

                    case R.id.rb_template_upload_dot_water:
                        mQrcodeConfig.qrcodeOption.qrStyle = 2;
                        break;

                    default:
                        break;
                }
            }
        });

        //外框样式
        mRgTemplateUploadOuter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps the six outer-frame buttons to detectOuterShape 0 to 5, one less than the
            // button's suffix. For example, outer_4 stores 3.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_template_upload_outer_1:
                        mQrcodeConfig.detectOption.detectOuterShape = 0;
                        break;
                    case R.id.rb_template_upload_outer_2:
                        mQrcodeConfig.detectOption.detectOuterShape = 1;
                        break;
                    case R.id.rb_template_upload_outer_3:
                        mQrcodeConfig.detectOption.detectOuterShape = 2;
                        break;
                    case R.id.rb_template_upload_outer_4:
                        mQrcodeConfig.detectOption.detectOuterShape = 3;
                        break;
                    case R.id.rb_template_upload_outer_5:
                        mQrcodeConfig.detectOption.detectOuterShape = 4;
                        break;
                    case R.id.rb_template_upload_outer_6:
                        mQrcodeConfig.detectOption.detectOuterShape = 5;
                        break;
                    default:
                        break;
                }
            }
        });

        //内框样式
        mRgTemplateUploadInner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Same scheme as the outer frame, but for detectInnerShape. For example, inner_1
            // stores 0 and inner_6 stores 5.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_template_upload_inner_1:
                        mQrcodeConfig.detectOption.detectInnerShape = 0;
                        break;
                    case R.id.rb_template_upload_inner_2:
                        mQrcodeConfig.detectOption.detectInnerShape = 1;
                        break;
                    case R.id.rb_template_upload_inner_3:
                        mQrcodeConfig.detectOption.detectInnerShape = 2;
                        break;
                    case R.id.rb_template_upload_inner_4:
                        mQrcodeConfig.detectOption.detectInnerShape = 3;
                        break;
                    case R.id.rb_template_upload_inner_5:
                        mQrcodeConfig.detectOption.detectInnerShape = 4;
                        break;
                    case R.id.rb_template_upload_inner_6:
                        mQrcodeConfig.detectOption.detectInnerShape = 5;
                        break;
                    default:
                        break;
                }
            }
        });

        //上传按钮
        mBtTemplateUploadConfirm.setOnClickListener(new View.OnClickListener() {
            // Checks both image paths before the progress dialog exists, so these early returns
            // have no dialog to dismiss.
            @Override
            public void onClick(View v) {

                //检查封面
                if (TextUtils.isEmpty(mTitePage)) {
                    Toast.makeText(TemplateUploadActivity.this.mActivity, "请选择封面", Toast.LENGTH_SHORT).show();
                    return;
                }

                //检查背景图
                if (TextUtils.isEmpty(mBackgroundPath)) {
                    Toast.makeText(TemplateUploadActivity.this.mActivity, "请选择背景图", Toast.LENGTH_SHORT).show();
                    return;
                }

                //显示进度条
                mProgressDialog = new ProgressDialog(TemplateUploadActivity.this.mActivity);
                // Shows the dialog before upload starts. upload dismisses it on each validation
                // return and in both network callbacks.
                mProgressDialog.show();

                // On Android 10+ the picked files were already copied when picked
                upload();
            }
        });
    }


    /**
     * Creates the strategy and config once and attaches the config to the strategy. After that,
     * writes through either field go into the same object that upload serializes.
     */
    @Override
    public void initData() {
        mQrcodeTemplateStrategy = new QrcodeTemplateStrategy();
        mQrcodeConfig = new QrcodeConfig();
        mQrcodeTemplateStrategy.qrcodeConfig = mQrcodeConfig;
    }


    /**
     * 上传
     */
    public void upload() {

        //封面
        if (TextUtils.isEmpty(mTitePage)) {
            // When upload is called from the confirm button, both paths are already non-empty, so
            // these checks simply copy the paths into the strategy fields.
            Toast.makeText(mActivity, "请选择封面", Toast.LENGTH_SHORT).show();
        }
        else {
            mQrcodeTemplateStrategy.titlePage = mTitePage;
        }

        //背景图
        if (TextUtils.isEmpty(mBackgroundPath)) {
            Toast.makeText(mActivity, "请选择背景图", Toast.LENGTH_SHORT).show();
        }
        else {
            mQrcodeTemplateStrategy.backImageAddress = mBackgroundPath;
        }


        //区域填充
        String areaColor = mEditTemplateUploadAreacolor.getText().toString();
        // The area colour is read only in xfermode. In normal mode, areaColor keeps its current
        // value, which is still sent in the map below.
        if (mRbTemplateUploadCombineXfermode.isChecked()) {
            if (TextUtils.isEmpty(areaColor)) {
                Toast.makeText(mActivity, "请填写二维码区域颜色", Toast.LENGTH_SHORT).show();
            }
            else if (!areaColor.startsWith("#")) {
                Toast.makeText(mActivity, "颜色应该以 # 开始", Toast.LENGTH_SHORT).show();
                // A colour that does not start with # ends the upload here. The dialog shown by
                // the confirm button is dismissed because no request will dismiss it.
                mProgressDialog.dismiss();
                return;
            }
            else {
                // Color.parseColor accepts #RRGGBB or #AARRGGBB. For example, "#ff0000" becomes
                // 0xFFFF0000, and this int is sent later as the decimal string "-65536".
                mQrcodeTemplateStrategy.areaColor = Color.parseColor(areaColor);
            }
        }

        //模板类型
        String category = mEditTemplateUploadTheme.getText().toString();
        // The theme text is stored as typed, including when it is empty.
        mQrcodeTemplateStrategy.category = category;

        //旋转
        String rotate = mEditTemplateUploadRotate.getText().toString();
        if (!TextUtils.isEmpty(rotate)) {
            // Integer fields follow one pattern: an empty box leaves the strategy's current value
            // as it is, and a filled box is parsed as a decimal int.
            mQrcodeTemplateStrategy.rotate = Integer.parseInt(rotate);
        }

        //x偏移
        String offsetX = mEditTemplateUploadXoffset.getText().toString();
        if (!TextUtils.isEmpty(offsetX)) {
            mQrcodeTemplateStrategy.offsetX = Integer.parseInt(offsetX);
        }

        //Y偏移
        String offsetY = mEditTemplateUploadYoffset.getText().toString();
        if (!TextUtils.isEmpty(offsetY)) {
            mQrcodeTemplateStrategy.offsetY = Integer.parseInt(offsetY);
        }

        //二维码尺寸
        String qrcodeSize = mEditTemplateUploadSize.getText().toString();
        if (!TextUtils.isEmpty(qrcodeSize)) {
            // A single size value sets both the strategy's qrcodeSize and the config's width and
            // height. For example, "300" gives qrcodeSize 300, w 300 and h 300.
            int size = Integer.parseInt(qrcodeSize);
            mQrcodeTemplateStrategy.qrcodeSize = size;
            mQrcodeConfig.qrcodeOption.w = size;
            mQrcodeConfig.qrcodeOption.h = size;
        }


        //二维码底色
        String bgColor = mEditTemplateUploadBackcolor.getText().toString();
        if (!TextUtils.isEmpty(bgColor)) {
            if (!bgColor.startsWith("#")) {
                Toast.makeText(mActivity, "颜色应该以 # 开始", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                return;
            }
            // After xfermode has filled in "#00ffffff", this parses to 0x00FFFFFF: zero alpha with
            // white RGB.
            mQrcodeConfig.qrcodeOption.bgColor = Color.parseColor(bgColor);
        }

        //遮罩层
        if (mCbTemplateUploadMask.isChecked()) {
            // enableMask is rewritten from the checkbox on every upload, so unchecking it clears a
            // value set by an earlier upload.
            mQrcodeConfig.qrcodeOption.enableMask = true;
        }
        else {
            mQrcodeConfig.qrcodeOption.enableMask = false;
        }

        //渐变色
        String gradientColor = mEditTemplateUploadGradient.getText().toString();
        if (!TextUtils.isEmpty(gradientColor)) {
            if (!gradientColor.startsWith("#")) {
                Toast.makeText(mActivity, "颜色应该以 # 开始", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                return;
            }
            // Uses the same # check and parse as the background colour. An empty box keeps the
            // previous gradientColor.
            mQrcodeConfig.qrcodeOption.gradientColor = Color.parseColor(gradientColor);
        }

        //二维码颜色
        String tempQrcodeColor = mEditTemplateUploadQrcodeColor.getText().toString();
        if (!TextUtils.isEmpty(tempQrcodeColor)) {
            if (!tempQrcodeColor.startsWith("#")) {
                Toast.makeText(mActivity, "颜色应该以 # 开始", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
                return;
            }
            // The QR foreground colour uses the same rule. A value without # dismisses the dialog
            // and stops the upload before any request is built.
            mQrcodeConfig.qrcodeOption.qrColor = Color.parseColor(tempQrcodeColor);
        }

        //padding
        String padding = mEditTemplateUploadPadding.getText().toString();
        if (!TextUtils.isEmpty(padding)) {
            // Padding is parsed like the other integer fields and goes into qrcodeOption, so it
            // reaches the server only through the JSON config.
            mQrcodeConfig.qrcodeOption.padding = Integer.parseInt(padding);
        }

        // Each scalar field becomes a text/plain part keyed by its server field name. The + ""
        // turns ints into decimal strings, so combine 1 is sent as "1".
        Map<String, RequestBody> map = new HashMap<>();
        map.put("combine", toRequestBodyOfText(mQrcodeTemplateStrategy.combine + ""));
        // Gson writes the whole shared config, including the style codes, mask flag, colours and
        // error grade that the listeners and the code above stored in it.
        map.put("qrcodeConfig", toRequestBodyOfText(new Gson().toJson(mQrcodeTemplateStrategy.qrcodeConfig) + ""));
        map.put("category", toRequestBodyOfText(mQrcodeTemplateStrategy.category + ""));
        map.put("rotate", toRequestBodyOfText(mQrcodeTemplateStrategy.rotate + ""));
        map.put("offsetX", toRequestBodyOfText(mQrcodeTemplateStrategy.offsetX + ""));
        map.put("offsetY", toRequestBodyOfText(mQrcodeTemplateStrategy.offsetY + ""));
        map.put("qrcodeSize", toRequestBodyOfText(mQrcodeTemplateStrategy.qrcodeSize + ""));
        map.put("areaColor", toRequestBodyOfText(mQrcodeTemplateStrategy.areaColor + ""));
        map.put("backType", toRequestBodyOfText(mQrcodeTemplateStrategy.backType + ""));

        File titePageFile;
        File backImageAddressFile;

        // File objects are built from the stored paths. On Android Q and later, these are the
        // paths returned by CopyFileTask instead of the picker's own path.
        titePageFile = new File(mTitePage);
        backImageAddressFile = new File(mBackgroundPath);

        // Both images are sent as application/octet-stream, whatever the picked file's real type
        // is.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), titePageFile);
        RequestBody requestBody1 = RequestBody.create(MediaType.parse("application/octet-stream"), backImageAddressFile);
        // The form field names titlePage and backImageAddress are the keys the server receives.
        // The file names come from the last segment of each path.
        MultipartBody.Part part = MultipartBody.Part.createFormData("titlePage", titePageFile.getName(), requestBody);
        MultipartBody.Part part1 = MultipartBody.Part.createFormData("backImageAddress", backImageAddressFile.getName(), requestBody1);

        // The request is built on the IO scheduler. Results are observed on the main thread
        // because both callbacks show toasts and dismiss the dialog.
        RetrofitUtils.getInstance().build().create(BaseApi.class).uploadTemplate(
                part,
                part1,
                map
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CommonBean>() {
                    @Override
                    public void accept(CommonBean commonBean) throws Exception {
                        // The dialog is dismissed before the result code is checked, so it closes
                        // whether the server accepts the upload or not.
                        mProgressDialog.dismiss();
                        // A response code of 0 is treated as success. Any other code shows the
                        // failure toast.
                        if (commonBean.getCode() == 0) {
                            Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing errors land here instead of in the success consumer.
                        // The dialog is dismissed and the stack trace is printed.
                        Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Wraps a string as a text/plain RequestBody. upload uses it for every entry in the map.
     */
    public RequestBody toRequestBodyOfText(String value) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
        return requestBody;
    }

    public RequestBody toRequestBodyOfImage(File value) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), value);
        return requestBody;
    }


    /**
     * 请求权限
     */
    public void reqeustPermission(final int type) {
        // Requests read and write external storage together. With request(), RxPermissions emits a
        // single Boolean that is true only if both permissions are granted.
        RxPermissions rxPermissions = new RxPermissions(mActivity);
        rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The type argument is carried unchanged from the image view's listener
                        // into choosePhoto.
                        if (aBoolean) {
                            /**
                             * 选取相册
                             */
                            choosePhoto(type);
                        } else {
                            // If either permission is refused, a dialog asks the user to grant it
                            // in system settings, and no picker opens.
                            PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                        }
                    }
                });
    }

    /**
     * 选取相册
     */
    private void choosePhoto(final int type) {
        // Opens the picker with a single-item limit and a camera entry. ofAll() and isGif(true) do
        // not restrict the pick to still images.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(1)
                .isCamera(true)
                .isGif(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null result is reported as bad data, and both stored paths stay as
                        // they were.
                        if (result == null) {
                            Toast.makeText(mActivity, "数据有误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An empty list shows a prompt to choose an image and changes nothing.
                        if (result.size() == 0) {
                            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // maxSelectNum(1) allows at most one item, so only the first entry is
                        // read.
                        LocalMedia localMedia = result.get(0);

                        //背景图
                        if (type == 0) {
                            // Type 0 shows the preview in the background image view. Every other
                            // type uses the cover image view.
                            Glide.with((Activity) mActivity)
                                    .load(localMedia.getPath())
                                    .into(mImgTemplateUploadBackground);
                        }
                        //封面
                        else {
                            Glide.with((Activity) mActivity)
                                    .load(localMedia.getPath())
                                    .into(mImgTemplateUploadTitlepage);
                        }

                        // The picker's path is used both for the Glide preview above and, below
                        // Android Q, as the upload path.
                        String path = localMedia.getPath();


                        //适配
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            CopyFileTask copyFileTask = new CopyFileTask(mActivity);
                            copyFileTask.execute(path);
                            copyFileTask.setCopyCallback(new CopyFileTask.CopyCallback() {
                                @Override
                                public void call(String costomPath) {

                                    //背景图
                                    if (type == 0) {
                                        // The type captured from choosePhoto's parameter decides
                                        // which field receives the copied path.
                                        mBackgroundPath = costomPath;
                                    }
                                    //封面
                                    else {
                                        mTitePage = costomPath;
                                    }
                                }
                            });
                        } else {

                            //背景图
                            if (type == 0) {
                                // Below Android Q, the picker path is stored right away, so
                                // confirm can use it immediately.
                                mBackgroundPath = path;
                            }
                            //封面
                            else {
                                mTitePage = path;
                            }
                        }

                    }

                    // Cancelling the picker does nothing: the previous preview and stored path
                    // remain.
                    @Override
                    public void onCancel() {

                    }
                });
    }
}
