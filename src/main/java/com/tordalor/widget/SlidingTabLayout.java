/*
 * Builds one TextView tab per adapter page inside a TabStrip that fills this scroll view, and
 * keeps the strip's selection and scroll position in step with the pager through PageListener.
 * While a page is dragged, each scroll event passes the page and its fraction to TabStrip.select,
 * which slides the bar between the current tab and the next, and scrollToTab moves the strip along
 * with it. setViewPager rebuilds every tab, so the tabs reflect the adapter and mDistributeEvenly
 * only as they were at that call. A tab click goes back through setCurrentItem, which in turn
 * fires PageListener.
 */
package com.tordalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalor.R;

/**
 * A strip of tabs over a ViewPager, titled from the adapter's getPageTitle, with a bar under the
 * current tab. Tapping a tab shows its page. The strip listens to the pager itself and passes every
 * page change on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the strip stretch to this view's width, so evenly distributed
        // tabs (width 0, weight 1) share all of it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * When true, tabs share the width equally. Must be called before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Tabs from any earlier call are dropped first; a null pager leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy gives each click listener its own tab's index.
            final int position = i;
            TextView tab = createTabView(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // The bar starts under the pager's current item with no offset.
        mTabStrip.select(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(CharSequence title) {
        float density = getResources().getDisplayMetrics().density;
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // 16 dp of padding on every side, e.g. 32 px at density 2.
        int padding = (int) (16 * density);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        // If the theme does not define the attribute, the tab keeps no background.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId);
        }
        return tab;
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Example: a tab at left 300 and 100 px wide, at offset 0.5 in a 400 px view, gives x
            // = 350 and scrollTo(200), which puts that point 150 px in from the left edge, where a
            // centered tab's left edge would be; HorizontalScrollView clamps the value to its
            // scroll range.
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way from position to position + 1, so the tab
            // at position is marked selected while the bar slides toward the next one.
            mTabStrip.select(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset is reset to 0 so the bar rests fully under the selected tab until further
            // scroll events move it.
            mTabStrip.select(position, 0f);
            scrollToTab(position, 0f);
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the bar under the selected tab, sliding it while a page is dragged.
     */
    private static class TabStrip extends LinearLayout {

        private Paint mIndicatorPaint;
        private int mIndicatorHeight;
        /**
         * Together with mSelectionOffset, this holds the only state onDraw reads.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the bar would never be
            // drawn.
            setWillNotDraw(false);
            mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
            mIndicatorPaint = new Paint();
            TypedValue accent = new TypedValue();
            // The bar takes the theme's accent color, or else a fixed color.
            if (context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true)) {
                mIndicatorPaint.setColor(accent.data);
            } else {
                mIndicatorPaint.setColor(0xFF33B5E5);
            }
        }

        /**
         * Only the tab at position is marked selected, so styles based on selected state follow
         * the bar.
         */
        void select(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Example: with tab 0 spanning 0–100, tab 1 spanning 100–220 and an offset of 0.25,
            // left = 0 + 0.25 * 100 = 25 and right = 100 + 0.25 * 120 = 130.
            if (mSelectionOffset > 0f && next != null) {
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            // onDraw runs before the children are drawn, so a tab background that is opaque paints
            // over the bar.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
