/*
 * Acts as the app's main screen: three fragments, home, template and mine, sit in a ViewPager
 * driven by a custom-view TabLayout. On start it records the entry time, builds the tabs and then
 * the pager, checks for an app update, and stores a share address taken from remote config. The
 * tabs and the pager select each other through their listeners. Each resume checks teen mode, and
 * each restart asks for the comment prompt. Back from the first page opens DetainmentActivity, and
 * only an OK result from it closes this screen.
 */
package com.brivaza.qrcode.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.bean.CommonConfigBean;
import com.brivaza.qrcode.bean.ShareBean;
import com.brivaza.qrcode.bean.UpdateBean;
import com.brivaza.qrcode.dialogs.UpdateDialog;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.RetrofitUtils;
import com.brivaza.qrcode.ui.adapter.CommonVpAdapter;
import com.brivaza.qrcode.ui.fragment.HomeFragment;
import com.brivaza.qrcode.ui.fragment.MineFragment;
import com.brivaza.qrcode.ui.fragment.TemplateFragment;
import com.brivaza.qrcode.utils.CommentDialogHelper;
import com.brivaza.qrcode.utils.PackageUtils;
import com.brivaza.qrcode.utils.SaveUtils;
import com.brivaza.qrcode.utils.TeenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private ViewPager mVpActivityMain;
    private TabLayout mTabActivityMain;
    private HomeFragment mHomeFragment;
    private TemplateFragment mTemplateFragment;
    private MineFragment mMineFragment;
    private List<Fragment> mFragments;

    @Override
    public void initView() {
        mVpActivityMain = (ViewPager) findViewById(R.id.vp_activity_main);
        mTabActivityMain = (TabLayout) findViewById(R.id.tab_activity_main);
    }

    @Override
    public void initData() {
        // Saves the time of entering the main screen under enter_time.
        SaveUtils.putLong("enter_time",System.currentTimeMillis());
        // The tabs are built before the pager, because onPageSelected calls getTabAt(position) and
        // needs all three tabs to exist.
        initTab();
        initVp();

        update();

        getConfigInfo();
    }

    /**
     * Fetches the qrcode_share config entry and keeps only the address from its share data;
     * failures are just logged.
     */
    private void getConfigInfo() {
        BaseApi api = RetrofitUtils.getInstance().build().create(BaseApi.class);
        api.getConfig("qrcode_share")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CommonConfigBean>() {
                    @Override
                    public void accept(CommonConfigBean commonConfigBean) throws Exception {
                        CommonConfigBean.DataBean data = commonConfigBean.getData();
                        // ret is compared with the string "0". Any other value, or null data,
                        // leaves the stored address unchanged.
                        if("0".equals(commonConfigBean.getRet())){
                            if(data!=null){
                                String val = data.getVal();
                                // val holds a nested JSON string that is parsed a second time.
                                // Gson returns null for a null or empty string, which is why the
                                // result is checked before use.
                                ShareBean shareBean = new Gson().fromJson(val, ShareBean.class);
                                if(shareBean!=null){
                                    SaveUtils.putString("SHARE_ADDRESS",shareBean.getAddress());
                                }

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs whenever the activity comes back from the stopped state, for example after
        // returning from another screen, and asks CommentDialogHelper to show its comment prompt.
        CommentDialogHelper.getInstance(this).showComment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the teen dialog appears or is dismissed according to the
        // current setting and time.
        checkTeenager();
    }

    private void checkTeenager() {
        // The dialog is shown only when teen mode is on and isBetweenTenPM2SixAM is true; in every
        // other case cancelDialog is called.
        if(TeenUtils.Companion.getTeenModel()&&TeenUtils.Companion.isBetweenTenPM2SixAM()){
            TeenUtils.Companion.showTeenModelDialog(this);
        }else{
            TeenUtils.Companion.cancelDialog();
        }
    }

    /**
     * Checks for an update. A non-zero code or null data means no dialog. A dialog is shown only
     * when the installed version code is below the server's versionCode, and it becomes forced
     * when the installed code is also below sincevsCode.
     */
    public void update() {
        RetrofitUtils.getInstance().build().create(BaseApi.class)
                .checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateBean>() {
                    @Override
                    public void accept(UpdateBean updateBean) throws Exception {
                        int code = updateBean.getCode();
                        if (code == 0) {
                            UpdateBean.DataBean data = updateBean.getData();
                            if (data == null) {
                                Log.d("MainActivity", "暂无更新");
                                return;
                            }

                            // Example: with the installed code at 5, versionCode at 7 and
                            // sincevsCode at 6, a forced dialog is shown; with the installed code
                            // at 6, the dialog is optional; with it at 7, nothing is shown.
                            int sincevsCode = data.getSincevsCode();
                            int versionCode = data.getVersionCode();
                            int currentCode = PackageUtils.getVersionCode(mActivity);
                            if (currentCode < versionCode) {
                                UpdateDialog dialog = new UpdateDialog(mActivity, data);
                                if(currentCode<sincevsCode){
                                    // 强制更新
                                    dialog.setNeedForceUpdate(true);
                                    dialog.setOnUpdateCallback(new UpdateDialog.OnUpdateCallback() {
                                        @Override
                                        public void onCancel() {
                                            // Cancelling a forced update closes the main screen.
                                            finish();
                                        }
                                    });
                                }
                                dialog.show();
                            } else {
                                Log.d("MainActivity", "暂无更新");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void initVp() {
        mFragments = new ArrayList<>();
        mHomeFragment = new HomeFragment();
        mTemplateFragment = new TemplateFragment();
        mMineFragment = new MineFragment();

        mFragments.add(mHomeFragment);
        mFragments.add(mTemplateFragment);
        mFragments.add(mMineFragment);

        CommonVpAdapter adapter = new CommonVpAdapter(getSupportFragmentManager(), 1, mFragments);
        mVpActivityMain.setAdapter(adapter);

        // With three pages, a limit of 2 keeps both other fragments alive from any position, so
        // switching tabs does not tear pages down.
        mVpActivityMain.setOffscreenPageLimit(2);
        mVpActivityMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab. Selecting the tab that is already selected
                // fires onTabReselected, not onTabSelected, so this does not loop with the tab
                // listener.
                mTabActivityMain.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTab() {
        mTabActivityMain.setSelectedTabIndicatorHeight(0);
        String[] titles = {"首页", "模板", "我的"};
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];

            // Each tab uses a custom view whose icon is a selector drawable chosen by index. The
            // title order must match the fragment order in initVp.
            View view = getLayoutInflater().inflate(R.layout.item_home_tab, mTabActivityMain, false);
            ImageView imgItemHomeTab = (ImageView) view.findViewById(R.id.img_item_home_tab);
            switch (i) {
                case 0:
                    imgItemHomeTab.setImageResource(R.drawable.drawable_tab_home_selector);
                    break;
                case 1:
                    imgItemHomeTab.setImageResource(R.drawable.drawable_tab_template_selector);
                    break;
                case 2:
                    imgItemHomeTab.setImageResource(R.drawable.drawable_tab_mine_selector);
                    break;
                default:
                    break;
            }
            TextView tvItemHomeTab = (TextView) view.findViewById(R.id.tv_item_home_tab);
            tvItemHomeTab.setText(title);
            mTabActivityMain.addTab(mTabActivityMain.newTab().setCustomView(view));
        }

        mTabActivityMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Passing false switches to the page without the scroll animation.
                mVpActivityMain.setCurrentItem(index, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from any page other than the first returns to page 0 instead of leaving the screen.
        if(mVpActivityMain.getCurrentItem()!=0){
            mVpActivityMain.setCurrentItem(0);
            return;
        }

        startActivityForResult(new Intent(mActivity, DetainmentActivity.class),DetainmentActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the DetainmentActivity request closes the main screen; any other
        // result keeps it open.
        if(requestCode==DetainmentActivity.REQUEST_CODE&&resultCode== Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    public int getRootView() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isNeedStatubar() {
        return false;
    }
}
