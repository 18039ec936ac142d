/*
 * Two-page pager adapter for the search screen: page 0 searches numbers and page 1 searches
 * people. Each page takes its title from a string resource. The addToPage value given to the
 * constructor is passed unchanged to both fragments' newInstance.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordalor.R;
import com.tordalor.fragments.BaseFragment;
import com.tordalor.fragments.SearchNumbersFragment;
import com.tordalor.fragments.SearchPeopleFragment;

import java.util.List;

public class SearchTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private Context context;
    private int mAddToPage = 0;

    public SearchTabAdapter(FragmentManager fm, Context context, int addToPage) {
        super(fm);
        this.context = context;
        mAddToPage = addToPage;
    }

    /**
     * The page count is fixed at two. getPageTitle and getItem return null for any other position.
     */
    public int getCount() {
        return 2;
    }

    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.tab_search_numbers);
                break;
            case 1:
                title = context.getResources().getString(R.string.tab_search_people);
                break;
        }
        return title;
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
     * position yet. Each call builds a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = SearchNumbersFragment.newInstance(mAddToPage);
                break;
            case 1:
                fragment = SearchPeopleFragment.newInstance(mAddToPage);
                break;
        }
        return fragment;
    }
}
