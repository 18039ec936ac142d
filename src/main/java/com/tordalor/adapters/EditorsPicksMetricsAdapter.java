/*
 * Shows a grid of metric cells the user can pick from. A cell whose id is in the locked set gets
 * one checkmark icon, one in the selected set gets the other, and any other cell gets none; locked
 * wins when an id is in both sets. Both icons are drawn once in the constructor. Cell content is
 * set up by MetricCollectionCellUtil with bold values and an avatar one fifth of the tile width.
 * setItems appends and replaceWith swaps the list; neither notifies observers.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.util.FontUtil;
import com.tordalor.util.MetricCollectionCellUtil;
import com.tordalor.util.PaintCodeUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditorsPicksMetricsAdapter extends BaseAdapter {
    private List<Metric> metrics;

    private LayoutInflater mInflater;

    private Picasso mPicasso;
    private int mTileWidth;
    private Typeface mBold;
    private float mScreenDensity;
    private int mCircleDimension;

    private Bitmap mLockedIcon;
    private Bitmap mCheckedIcon;

    private Set<String> mLockedMetricIds;
    private Set<String> mSelectedMetricIds;

    public EditorsPicksMetricsAdapter(Context context, List<Metric> items,
            int tileWidth) {
        metrics = items;
        mInflater = LayoutInflater.from(context);
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(context);
        mTileWidth = tileWidth;
        mBold = FontUtil.getInstance(context).getBoldFont();

        mScreenDensity = context.getResources().getDisplayMetrics().density;

        int circleDimension = 29;
        // Converts 29 density-independent pixels to pixels. Density 2.0 gives 58, and 1.5 gives
        // 43.5, truncated to 43.
        mCircleDimension = (int) (circleDimension * mScreenDensity);

        // The locked set starts empty so lookups work before setLockedMetricIds is called. The
        // selected set has no default, so it must be set before any unlocked metric is bound.
        mLockedMetricIds = new HashSet<String>();

        // The locked and checked icons differ only in their colour argument.
        mLockedIcon = PaintCodeUtil.drawCheckmarkCircleWithColor(0xFF888888, mCircleDimension,
                mCircleDimension, mScreenDensity);
        mCheckedIcon = PaintCodeUtil.drawCheckmarkCircleWithColor(0xFF007AFF, mCircleDimension,
                mCircleDimension, mScreenDensity);
    }

    public void setSelectedMetricIds(Set<String> selected) {
        mSelectedMetricIds = selected;
    }

    public void setLockedMetricIds(Set<String> lockedMetricIds) {
        mLockedMetricIds = lockedMetricIds;
    }

    /**
     * Appends to the current list in place, so that list must accept additions. This also grows
     * the list handed to the constructor or to replaceWith.
     */
    public synchronized void setItems(List<Metric> newItems) {
        metrics.addAll(newItems);
    }

    public void replaceWith(List<Metric> newItems) {
        metrics = newItems;
    }

    @Override
    public int getCount() {
        return metrics.size();
    }

    @Override
    public Metric getItem(int i) {
        return metrics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return metrics.isEmpty();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Metric metric = metrics.get(position);

        GridCellViewHolder gridCellViewHolder;
        if (view == null) {
            view =
                    mInflater.inflate(R.layout.simple_number_item, viewGroup, false);
            gridCellViewHolder = new GridCellViewHolder(view);

            // A tile width of 300 gives a 60 by 60 pixel avatar. The size is set only at
            // inflation, and recycled cells keep it.
            int avatarWidth = (int) Math.floor(.20 * mTileWidth);
            int avatarHeight = avatarWidth;
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);

            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // A top margin of 5 density-independent pixels, for example 10 pixels at density 2.0.
            lp.setMargins(0, (int) (5 * mScreenDensity), 0, 0);
            gridCellViewHolder.avatar.setLayoutParams(lp);

            view.setTag(gridCellViewHolder);
        } else {
            gridCellViewHolder = (GridCellViewHolder) view.getTag();
        }

        MetricCollectionCellUtil appearanceUtil =
                new MetricCollectionCellUtil(metric, gridCellViewHolder, view);
        appearanceUtil.setMetricValueTypeface(mBold);
        appearanceUtil.setHasAvatar(true);
        appearanceUtil.setPicasso(mPicasso);
        appearanceUtil.setTileWidth(mTileWidth);
        appearanceUtil.configureCell();

        // Locked is checked first. A cell in neither set has its icon hidden, which clears any
        // icon left from a recycled cell.
        if (mLockedMetricIds.contains(metric.id)) {
            gridCellViewHolder.addCheckmark.setImageBitmap(mLockedIcon);
            gridCellViewHolder.addCheckmark.setVisibility(View.VISIBLE);
        } else if (mSelectedMetricIds.contains(metric.id)) {
            gridCellViewHolder.addCheckmark.setImageBitmap(mCheckedIcon);
            gridCellViewHolder.addCheckmark.setVisibility(View.VISIBLE);
        } else {
            gridCellViewHolder.addCheckmark.setVisibility(View.GONE);
        }

        return view;
    }
}
