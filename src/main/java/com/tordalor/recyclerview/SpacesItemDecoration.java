package com.tordalor.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given number of pixels beside and below every item. Nothing goes above, so the first
 * row starts at the very top, where DashboardGrid's pull to refresh looks for it.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpacesItemDecoration(int spaceInPixels) {
        mSpace = spaceInPixels;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, 0, mSpace, mSpace);
    }
}
