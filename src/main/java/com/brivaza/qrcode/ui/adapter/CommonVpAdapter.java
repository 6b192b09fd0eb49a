/*
 * Serves a fixed list of fragments to a ViewPager by position, with the FragmentManager and
 * behaviour passed through to FragmentPagerAdapter.
 */
package com.brivaza.qrcode.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each.
 */
public class CommonVpAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public CommonVpAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        // Keeps the caller's list as given; getCount and getItem read it directly.
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
