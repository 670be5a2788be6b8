/*
 * Serves pre-built Fragments to a ViewPager by list position. The adapter keeps the caller's list
 * itself, not a copy, so the page count follows that list's size.
 */
package com.galdarix.ylh.marketing.college.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 全屏引导页的 Fragment 适配器
 */
public class FullscreenFragmentAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;

    public FullscreenFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
