/*
 * Measures and draws one outlined dot per adapter page and fills the dot at mCurrentPage.
 * setViewPager registers this view with the pager and reads the current item, after which
 * onPageSelected keeps mCurrentPage in step and redraws. onMeasure compares the page count with
 * mDrawnCount, the count recorded by the last onDraw, so a changed number of pages forces a
 * redraw. With no pager or no adapter the count is zero, so only the padding is measured and
 * nothing is drawn.
 */
package com.tordalor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. It listens to
 * the pager itself and passes every page change on to the listener set with
 * setOnPageChangeListener. After the pager's page count changes, requestLayout redraws the dots.
 */
public class NumerousCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mDrawnCount;
    private int mCurrentPage;

    /**
     * Radius and gap are 3 dp and 5 dp converted to pixels once; at density 2 that is 6 px and 10
     * px.
     */
    private float mRadius;
    private float mGap;
    private Paint mFillPaint;
    private Paint mStrokePaint;

    public NumerousCirclePageIndicator(Context context) {
        this(context, null);
    }

    public NumerousCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 5 * density;

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // A layout pass alone may not redraw a view whose size is unchanged.
        if (count != mDrawnCount) {
            invalidate();
        }
        // The stroke width is added so half the outline on each outer edge is not clipped; at
        // density 2 with 3 pages this is 3*12 + 2*10 + 2 = 58 px wide and 12 + 2 = 14 px high.
        int dotsWidth = (int) Math.ceil(count * 2 * mRadius + Math.max(0, count - 1) * mGap + mStrokePaint.getStrokeWidth());
        int dotsHeight = (int) Math.ceil(2 * mRadius + mStrokePaint.getStrokeWidth());
        // resolveSize keeps the wanted size unless the spec is exact or its upper limit is
        // smaller.
        int width = resolveSize(getPaddingLeft() + dotsWidth + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + dotsHeight + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        mDrawnCount = count;
        if (count == 0) {
            return;
        }
        float dotsWidth = count * 2 * mRadius + (count - 1) * mGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // x starts at the first dot's center with the row centered in the content; for a 100 px
        // content width and a 56 px row, x = 22 + 6 = 28.
        float x = getPaddingLeft() + (contentWidth - dotsWidth) / 2 + mRadius;
        float y = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // If mCurrentPage is not below count, every dot is drawn outlined.
            canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
            x += 2 * mRadius + mGap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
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
