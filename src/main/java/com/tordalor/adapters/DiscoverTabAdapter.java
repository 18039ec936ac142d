package com.tordalor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordalor.fragments.DiscoverEditorsPicks;
import com.tordalor.fragments.DiscoverPopular;

/**
 * Two fixed tabs, editors' picks then popular numbers. A tap only opens the number, so neither
 * tab tracks or pre-checks items. The popular tab loads when DiscoverActivity posts its request on
 * selecting the tab.
 */
public class DiscoverTabAdapter extends FragmentPagerAdapter {

    public DiscoverTabAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Any position other than 0 or 1 gives a null title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                title = "Editors' Picks";
                break;
            case 1:
                title = "Popular";
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = DiscoverEditorsPicks.newInstance(true, false, false);
                break;
            case 1:
                fragment = DiscoverPopular.newInstance(false, false, false);
                break;
        }
        return fragment;
    }
}
