/*
 * Gives a view pager one AppDetailFragment per FragmentType constant, in declaration order.
 * getCount returns the number of constants, and getItem maps a page position to the constant at
 * that index.
 */
package com.ixrovel.music.appDetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One intro page per section: videos, photos, music and online videos.
 */
public class AppDetailPagerAdapter extends FragmentPagerAdapter {

    public AppDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return AppDetailFragment.newInstance(AppDetailFragment.FragmentType.values()[position]);
    }

    @Override
    public int getCount() {
        return AppDetailFragment.FragmentType.values().length;
    }
}
