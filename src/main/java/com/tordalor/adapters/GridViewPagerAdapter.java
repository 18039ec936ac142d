/*
 * Holds the dashboard's pages as a list of DashboardGrid fragments and serves them to a pager
 * through FragmentStatePagerAdapter. The constructor creates `size` pages, each with its own index
 * and not blank. Pages can then be added or replaced at an index, removed, or have the last one
 * marked blank. None of these methods notify observers, so callers must call notifyDataSetChanged
 * for the pager to pick up a change.
 */
package com.tordalor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tordalor.fragments.DashboardGrid;

import java.util.ArrayList;
import java.util.List;

public class GridViewPagerAdapter extends FragmentStatePagerAdapter {
    // Constants =======================================================================================
    private static final String TAG = "GridViewPagerAdapter";


    // Internal State ==================================================================================

    // a list of all of the grids (or pages) in the dashboard
    private List<DashboardGrid> mGrids;


    // Constructors ====================================================================================

    public GridViewPagerAdapter(FragmentManager fm, int size) {
        super(fm);
        mGrids = new ArrayList<DashboardGrid>();
        populateList(size);
    }


    // Private Utils ====================================================================================
    private void populateList(int size) {
        for (int i = 0; i < size; i++) {
            mGrids.add(DashboardGrid.newInstance(i, false));
        }
    }


    // Public Methods ==================================================================================
    public boolean hasPage(int i) {
        // True when i is below the page count; with 3 pages, indexes 0 to 2 give true.
        return (mGrids.size() > i);
    }

    public void removePageAtIndex(int i) {
        if (hasPage(i)) {
            // Later pages move down one position.
            mGrids.remove(i);
        }
    }

    /**
     * A missing index is appended at the end, not placed at i, although the new page still gets i.
     * With 2 pages and i of 5, a page created with 5 lands at position 2. An existing index is
     * replaced.
     */
    public void addPageAtIndex(int i, boolean blank) {
        if (!hasPage(i)) {
            mGrids.add(DashboardGrid.newInstance(i, blank));
        } else {
            mGrids.set(i, DashboardGrid.newInstance(i, blank));
        }
    }

    public void markLastPageBlank() {
        // Every page but the last is set not blank and the last is set blank. An empty list is
        // left alone.
        for (int i = 0; i < mGrids.size(); i++) {
            if (i < mGrids.size() - 1) {
                mGrids.get(i).setIsBlank(false);
            } else {
                mGrids.get(i).setIsBlank(true);
            }
        }
    }

    // Overrides =======================================================================================
    @Override
    public int getCount() {
        return mGrids.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mGrids.get(position);
    }

    public Fragment lastPage() {
        // Returns null when there are no pages.
        return !mGrids.isEmpty() ? mGrids.get(mGrids.size() - 1) : null;
    }

    public int getGridCount() {
        return mGrids.size();
    }
}
