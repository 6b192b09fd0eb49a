/*
 * Shows a QR image from the "imagePath" extra with Glide and shares that file through
 * ShareFileUtils. A long press decodes the image with HMS ScanKit and shows the first result's
 * text in a toast. One second after initData, it loads either an interstitial ad or a native ad
 * into the frame, depending on the "type" extra, and only when AdvertiseStrategy allows ads. The
 * bitmap is decoded lazily on the first long press and cached. onDestroy recycles it and destroys
 * whichever ad wrapper was created.
 */
package com.brivaza.qrcode.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ad.AdvertiseStrategy;
import com.brivaza.qrcode.ad.InterstitialAdWrapper;
import com.brivaza.qrcode.ad.NativeAdWrapper;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.utils.BitmapUtils;
import com.brivaza.qrcode.utils.ShareFileUtils;

/**
 * 描述 分享二维码界面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

   private ImageView mImgActivityShareReturn;
   private ImageView mImgActivityShareShare;
   private ImageView mImgActivityShareQrcode;
   private FrameLayout frameActivityShareAd;
   private String mImagePath;// 图片地址
   /**
    * Decoded from mImagePath on the first long press, reused on later presses, and recycled in
    * onDestroy.
    */
   private Bitmap mQrcodeBitmap;// 二维码图片
   private InterstitialAdWrapper mInterstitialAdWrapper;
   private NativeAdWrapper mNativeAdWrapper;

   @Override
   public int getRootView() {
      return R.layout.activity_share;
   }

   @Override
   public void initView() {
      changeStatubarColor(getResources().getColor(R.color.color_white));

      mImgActivityShareReturn = findViewById(R.id.img_activity_share_return);
      mImgActivityShareShare = findViewById(R.id.img_activity_share_share);
      mImgActivityShareQrcode = findViewById(R.id.img_activity_share_qrcode);
      frameActivityShareAd = findViewById(R.id.frame_activity_share_ad);

      mImgActivityShareReturn.setOnClickListener(this);
      mImgActivityShareShare.setOnClickListener(this);

      mImgActivityShareQrcode.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            // With no path, the long press is not consumed, so it returns false.
            if (TextUtils.isEmpty(mImagePath)) return false;
            if (mQrcodeBitmap == null) {
               mQrcodeBitmap = BitmapUtils.getBitmap(mActivity, mImagePath);
            }
            if (mQrcodeBitmap != null) {
               parseQrcode(mQrcodeBitmap);
            } else {
               Toast.makeText(mActivity, "图片出错", Toast.LENGTH_SHORT).show();
            }
            return true;
         }
      });
   }

   /**
    * When ads are off, the field stays null, and onDestroy skips it.
    */
   private void loadInterstitialAd() {
      if (AdvertiseStrategy.isShowAdvertise()) {
         mInterstitialAdWrapper = new InterstitialAdWrapper(this);
         mInterstitialAdWrapper.init();
      }
   }

   private void loadNativeAd() {
      if (AdvertiseStrategy.isShowAdvertise()) {
         // The native ad is given the frame from the layout to render into.
         mNativeAdWrapper = new NativeAdWrapper(this, frameActivityShareAd);
         mNativeAdWrapper.startLoad();
      }
   }
   @Override
   public void initData() {
      Intent intent = getIntent();
      mImagePath = intent.getStringExtra("imagePath");
      Glide.with(mActivity).load(mImagePath).into(mImgActivityShareQrcode);
      // The task is posted on the image view with a 1000 ms delay. It reads the type extra from
      // the intent captured here.
      mImgActivityShareQrcode.postDelayed(new Runnable() {
         @Override
         public void run() {
            // Leaving within the second leaves no ad behind the finished screen.
            if (isDestroyed()) return;
            int type = intent.getIntExtra("type", 0);
            // Type 0, which is also the default when the extra is missing, loads an interstitial.
            // Any other value loads a native ad.
            if (type == 0) {
               loadInterstitialAd();
            } else {
               loadNativeAd();
            }
         }
      }, 1000);
   }

   public void parseQrcode(Bitmap bitmap) {
      // Only the first decoded result is used.
      HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(mActivity, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0)
              .setPhotoMode(false)
              .create());
      // No result and a result with empty text both lead to the same prompt to adjust the code.
      if (hmsScans != null && hmsScans.length > 0) {
         if (!TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            Toast.makeText(this, hmsScans[0].getOriginalValue(), Toast.LENGTH_SHORT).show();
         } else {
            Toast.makeText(mActivity, "请调整二维码以方便识别", Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(mActivity, "请调整二维码以方便识别", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The bitmap and ad wrappers may be null if no long press happened, ads are disabled, or the
      // delayed task has not run yet (it then loads none).
      if (mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
         mQrcodeBitmap.recycle();
      }
      if (mInterstitialAdWrapper != null) {
         mInterstitialAdWrapper.destroy();
      }
      if (mNativeAdWrapper != null) {
         mNativeAdWrapper.destroyAd();
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.img_activity_share_return:// 返回
            finish();
            break;
         case R.id.img_activity_share_share:// 分享
            // An empty or missing path makes the share button do nothing.
            if (!TextUtils.isEmpty(mImagePath)) {
               ShareFileUtils.shareImage(mActivity,mImagePath);
            }
            break;
         default:
            break;
      }
   }

   @Override
   public boolean isNeedStatubar() {
      return true;
   }
}
