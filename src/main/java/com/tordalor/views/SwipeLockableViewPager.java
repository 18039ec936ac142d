package com.tordalor.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be switched off, e.g. while a tile is dragged.
 * Pages can still be changed in code with setCurrentItem.
 */
public class SwipeLockableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public SwipeLockableViewPager(Context context) {
        super(context);
    }

    public SwipeLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
