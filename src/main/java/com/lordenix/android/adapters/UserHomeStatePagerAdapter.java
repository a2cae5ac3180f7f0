package com.lordenix.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the user home screen (data, dynamics, circles) with their tab titles. It also keeps the
 * header scroll offset that the activity shares between the pages.
 */
public class UserHomeStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;
    private int mScrollY;

    public UserHomeStatePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles != null && position < mTitles.size() ? mTitles.get(position) : "";
    }
}
