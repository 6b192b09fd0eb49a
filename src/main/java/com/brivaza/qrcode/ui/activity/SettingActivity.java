/*
 * A settings screen with five actions: check for updates, clear the image cache, turn personalised
 * service on or off, toggle teen mode, and open the system page for this app. The
 * personalised-service flag is stored through SaveUtils under "state_custom_service" and defaults
 * to true. Turning it off only takes effect once a confirmation dialog is accepted. The teen-mode
 * switch hands the change to TeenUtils and reverts itself when verification fails or the flow ends
 * without a result. The update check queries BaseApi on an IO thread and compares the server's
 * version codes with the installed one to decide between no dialog, an optional dialog and a
 * forced dialog.
 */
package com.brivaza.qrcode.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.bean.UpdateBean;
import com.brivaza.qrcode.dialogs.UpdateDialog;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.RetrofitUtils;
import com.brivaza.qrcode.utils.GlideCatchUtil;
import com.brivaza.qrcode.utils.PackageUtils;
import com.brivaza.qrcode.utils.SaveUtils;
import com.brivaza.qrcode.utils.TeenUtils;
import com.luck.picture.lib.tools.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
   private ImageView mImgLayoutTitleReturn;
   private TextView mTvLayoutTitleName;
   private RelativeLayout mRlActivitySettingVersion;
   private TextView mTvActivitySettingVersion;
   private RelativeLayout mRlActivitySettingCache;
   private TextView mTvActivitySettingCache;
   private Switch mSwitchActivitySetting;
   private Switch mSwitchActivityTeen;

   @Override
   public int getRootView() {
      return R.layout.activity_setting;
   }

   @Override
   public void initView() {
      changeStatubarColor(getResources().getColor(R.color.color_white));
      mImgLayoutTitleReturn = findViewById(R.id.img_layout_title_return);
      mTvLayoutTitleName = findViewById(R.id.tv_layout_title_name);
      mRlActivitySettingVersion = findViewById(R.id.rl_activity_setting_version);
      mTvActivitySettingVersion = findViewById(R.id.tv_activity_setting_version);
      mRlActivitySettingCache = findViewById(R.id.rl_activity_setting_cache);
      mTvActivitySettingCache = findViewById(R.id.tv_activity_setting_cache);
      mSwitchActivitySetting = findViewById(R.id.switch_activity_setting);
      mSwitchActivityTeen = findViewById(R.id.switch_activity_teenager);

      mTvLayoutTitleName.setText("设置");

      mImgLayoutTitleReturn.setOnClickListener(this);
      mRlActivitySettingVersion.setOnClickListener(this);
      mRlActivitySettingCache.setOnClickListener(this);
      // The permission row is not kept in a field. Its clicks reach onClick through its id.
      findViewById(R.id.ll_about_permission).setOnClickListener(this);

      // If the key was never saved, the switch starts checked.
      mSwitchActivitySetting.setChecked(SaveUtils.getBoolean("state_custom_service", true));
      mSwitchActivitySetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch on is saved at once. Turning it off saves nothing yet: the stored
            // value stays true until the dialog's confirm button writes false.
            if (isChecked) {
               SaveUtils.putBoolean("state_custom_service", true);
            } else {
               // 弹框关闭提示
               showCustomServiceDialog();
            }
         }
      });
      mSwitchActivityTeen.setChecked(TeenUtils.Companion.getTeenModel());
      mSwitchActivityTeen.setOnCheckedChangeListener((switch_button, checked) -> {
         // Each revert below calls setChecked, which fires this listener again. Because the stored
         // state has not changed, checked then equals oldState and the listener returns early,
         // which stops a loop. Example: stored false, the user turns it on, verification yields
         // null, setChecked(false) runs, and the listener sees false == false and returns.
         boolean oldState = TeenUtils.Companion.getTeenModel();
         if (checked == oldState) {
            return;
         }
         // The callbacks return null because the Kotlin function types they implement expect a
         // return value.
         TeenUtils.Companion.updateTeenModel(this, checked,
                 result -> {
                    // A null result reverts the switch to the opposite of the requested state.
                    // True or false shows which state teen mode is now in.
                    if (result == null) {
                       ToastUtils.s(this, "密码验证失败");
                       mSwitchActivityTeen.setChecked(!checked);
                       return null;
                    }
                    ToastUtils.s(this, result ? "已打开青少年模式" : "已关闭青少年模式");
                    return null;
                 },
                 () -> {
                    // This second callback restores the state that was read before updateTeenModel
                    // was called.
                    mSwitchActivityTeen.setChecked(oldState);
                    return null;
                 });
      });
   }

   @Override
   public void initData() {
      String versionName = PackageUtils.getVersionName(mActivity);
      mTvActivitySettingVersion.setText(versionName);
      // The cache size is computed only here. After a clear, onClick writes "0Byte" directly
      // instead of measuring again.
      String cacheSize = GlideCatchUtil.getInstance().getCacheSize();
      mTvActivitySettingCache.setText(cacheSize);
   }

   private void showCustomServiceDialog() {
      // setCancelable(false) and setCanceledOnTouchOutside(false) leave the two buttons as the
      // only way to close the dialog. The switch's unchecked state is therefore always resolved
      // one way or the other.
      AlertDialog alertDialog = new AlertDialog.Builder(this)
              .setTitle("关闭个性化服务")
              .setMessage("个性化服务可以根据您的行为习惯为您提供更优质的使用体验，确定要关闭吗？")
              .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    // Re-checking the switch fires its listener, which writes true as well, so the
                    // stored value ends up true either way.
                    mSwitchActivitySetting.setChecked(true);
                    SaveUtils.putBoolean("state_custom_service", true);
                    dialog.dismiss();
                 }
              })
              .setCancelable(false)
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This is the only place the personalised-service flag becomes false.
                    SaveUtils.putBoolean("state_custom_service", false);
                 }
              })
              .create();
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.show();
   }

   public void update() {


      RetrofitUtils.getInstance().build().create(BaseApi.class).checkUpdate()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<UpdateBean>() {
                 @Override
                 public void accept(UpdateBean updateBean) throws Exception {
                    // Only code 0 is handled. Any other code ends here with no dialog and no
                    // toast.
                    if (updateBean.getCode() == 0) {
                       UpdateBean.DataBean data = updateBean.getData();
                       if (data == null) {
                          Toast.makeText(mActivity, "暂无更新", Toast.LENGTH_SHORT).show();
                          return;
                       }
                       final int sincevsCode = data.getSincevsCode();
                       final int versionCode = data.getVersionCode();
                       // Example: installed 5, versionCode 7 and sincevsCode 6 give a forced
                       // dialog. Installed 6 gives an optional dialog. Installed 7 or higher shows
                       // "暂无更新".
                       if (PackageUtils.getVersionCode(mActivity) < versionCode) {
                          UpdateDialog updateDialog = new UpdateDialog(mActivity, data);
                          if (PackageUtils.getVersionCode(mActivity) < sincevsCode) {
                             updateDialog.setNeedForceUpdate(true);
                             updateDialog.setOnUpdateCallback(new UpdateDialog.OnUpdateCallback() {
                                @Override
                                public void onCancel() {
                                }
                             });
                          }
                          updateDialog.show();
                       } else {
                          Toast.makeText(mActivity, "暂无更新", Toast.LENGTH_SHORT).show();
                       }
                    }
                 }
              }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                    // Network or parse errors end here with a failure toast, and no dialog is
                    // shown.
                    throwable.printStackTrace();
                    Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
                 }
              });
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.img_layout_title_return:
            finish();
            break;
         case R.id.rl_activity_setting_version:// 版本更新
            update();
            break;
         case R.id.rl_activity_setting_cache:// 缓存清理
            // Clears the image cache on disk, then updates the size label and shows a toast.
            GlideCatchUtil.getInstance().cleanCatchDisk();
            mTvActivitySettingCache.setText("0Byte");
            Toast.makeText(mActivity, "缓存已清除", Toast.LENGTH_SHORT).show();
            break;
         case R.id.ll_about_permission:
            openAppSetting(this);
            break;
         default:
            break;
      }
   }

   void openAppSetting(Context context) {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // FLAG_ACTIVITY_NEW_TASK allows the start from any Context, not only from an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The "package" scheme URI points the system details screen at this app.
      Uri uri = Uri.fromParts("package", context.getPackageName(), null);
      intent.setData(uri);
      try {
         // If no activity handles the intent, the exception is printed and the tap does nothing.
         context.startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();

      }
   }
}
