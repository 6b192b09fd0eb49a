/*
 * Inflates the layout without attaching it to the container, then calls initView on it and
 * initData, all before the view is returned.
 */
package com.brivaza.qrcode.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base page: inflates getRootView, then runs initView and initData in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getRootView(), container, false);
        // Runs before onCreateView returns, so the view is not yet attached to the container here.
        initView(root);
        initData();
        return root;
    }

    public abstract int getRootView();

    public abstract void initView(View root);

    public abstract void initData();
}
