package com.brivaza.qrcode.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.brivaza.qrcode.R;

/**
 * Base screen: sets the layout of getRootView, then runs initView and initData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected BaseActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getRootView());
        if (isNeedStatubar()) {
            changeStatubarColor(getResources().getColor(R.color.color_primary));
        }
        initView();
        initData();
    }

    /**
     * Whether the screen gets the app's coloured status bar; a screen that returns false colours its own.
     */
    public boolean isNeedStatubar() {
        return true;
    }

    public void changeStatubarColor(int color) {
        getWindow().setStatusBarColor(color);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public abstract int getRootView();

    public abstract void initView();

    public abstract void initData();
}
