/*
 * Feeds a ViewPager with theme pages: position 0 builds a new ThemeColorFragment and position 1 a
 * new ThemeFragment. The page count and titles both come from the titles array passed to the
 * constructor.
 */
package com.ixrovel.themelibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    String titles[];

    public ThemePagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ThemeColorFragment.newInstance();
                break;
            case 1:
                fragment = new ThemeFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count follows titles, so the array passed in sets how many positions getItem is
        // asked for.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
