/*
 * Shows one legal text in a WebView, chosen by the integer "type" extra. Type 0 reads a bundled
 * HTML asset on an IO thread, puts the app's label in place of the generic phrase "本应用" and
 * renders it on the main thread; type 3 and every other value load remote pages instead. For two
 * channel names the asset text also gets a contact block appended before it is rendered. initView
 * must run before initData, because initData uses the WebView that initView looks up.
 */
package com.brivaza.qrcode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.utils.PackageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

/**
 * 描述 隐私政策和用户协议
 */
public class ProtocolActivity extends BaseActivity {

   private ImageView mImgLayoutTopReturn;
   private WebView mWebActivityProtocol;

   @Override
   public int getRootView() {
      return R.layout.activity_protocol;
   }

   @Override
   public void initView() {
      changeStatubarColor(getResources().getColor(R.color.color_white));

      mWebActivityProtocol = findViewById(R.id.web_activity_protocol);
      mImgLayoutTopReturn = findViewById(R.id.img_layout_title_return);

      mImgLayoutTopReturn.setOnClickListener((v) -> finish());
      // JavaScript is switched on here, before initData loads anything, so it applies to the asset
      // HTML and to both remote pages.
      mWebActivityProtocol.getSettings().setJavaScriptEnabled(true);
   }

   @Override
   public void initData() {
      Intent intent = getIntent();
      // 0: 用户协议, 3: 青少年模式协议, 其他: 隐私政策
      final int type = intent.getIntExtra("type", 0);
      // A missing extra defaults to 0, the asset. 3 gives the teen-mode page, and any other value,
      // such as 1, 2 or -1, falls through to the privacy page.
      if (type == 0) {
         loadAgreement();
      } else if (type == 3) {
         mWebActivityProtocol.loadUrl("http://docs.example/static/projs/qrcode/teenager.html");
      } else {
         mWebActivityProtocol.loadUrl("http://docs.example/static/projs/qrcode/privacy.html");
      }
   }

   private void loadAgreement() {
      // The map step runs on an IO scheduler because of subscribeOn, and the subscribe step runs
      // on the main thread, which is where the WebView must be touched.
      Observable.just("user-agree.html")
              .map((name) -> {
                 InputStream open = getAssets().open(name);
                 // The buffer is sized from available(), and the whole asset is read into it with
                 // a single read call.
                 byte[] bytes = new byte[open.available()];
                 open.read(bytes);
                 String result = new String(bytes);
                 // Every occurrence of the generic phrase is replaced. If getAppName falls back to
                 // that same phrase, the text comes out unchanged.
                 result = result.replace("本应用", getAppName(mActivity));
                 open.close();
                 return result;
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe((data) -> {
                 // The extra block is appended only when the channel name equals one of these two
                 // exact strings. Any other channel renders the asset text as it is.
                 if (PackageUtils.getChannelName(mActivity).equals("ja_mz") || PackageUtils.getChannelName(mActivity).equals("ja_vivo")) {
                    String ss = data + "<br/><p>公司名称:示例网络科技有限公司<br/>注册地址：示例省示例市示例大街1号示例大厦101室<br/>常用办公地址:示例省示例市示例大街1号示例大厦101室<br/>信息保护负责人: 张三<br/>信息保护负责人联系电话: 10000000000<br/><br/></p >";
                    // The base URL is null, so the HTML is rendered from the string alone,
                    // declared as UTF-8 text/html.
                    mWebActivityProtocol.loadDataWithBaseURL(null, ss, "text/html", "UTF-8", null);
                 } else {
                    mWebActivityProtocol.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                 }
              });
   }
   /**
    * Returns null for a null context. Any Throwable thrown while reading the label is printed, and
    * the generic phrase is returned in its place.
    */
   public String getAppName(Context context) {
      if (context == null) return null;
      try {
         PackageManager packageManager = context.getPackageManager();
         return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
      } catch (Throwable e) {
         e.printStackTrace();
         return "本应用";
      }
   }
   @Override
   public boolean isNeedStatubar() {
      return true;
   }
}
