/*
 * Supplies square grid tiles for a list of metrics to an Android adapter view. For each tile,
 * getView inflates or reuses a tile and sizes its avatar to a fifth of the tile width. It then
 * looks up the metric's owner in UserManager, starting a fetch when the owner is absent, and marks
 * the tile with a gray or blue checkmark circle taken from the locked and selected id sets.
 * Drawing the rest of the tile is left to MetricCollectionCellUtil.configureCell.
 * setLockedMetricIds and setSelectedMetricIds must both be called before the first getView,
 * because getView reads both sets without a null check.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.managers.UserManager;
import com.tordalor.util.FontUtil;
import com.tordalor.util.MetricCollectionCellUtil;
import com.tordalor.util.PaintCodeUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

public class PopularMetricsAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so setItems appends into that same list object.
     */
    private List<Metric> metrics;
    private LayoutInflater mInflater;
    private int mTileWidth;
    private Typeface mBold;
    private Picasso mPicasso;

    private float mScreenDensity;
    /**
     * Both checkmark bitmaps are drawn once in the constructor and shared by every tile.
     */
    private Bitmap mLockedIcon;
    private Bitmap mCheckedIcon;
    private int mCircleDimension;
    private Set<String> mSelectedMetricIds;
    private Set<String> mLockedMetricIds;

    public PopularMetricsAdapter(Context context, List<Metric> items, int tileWidth) {
        this.metrics = items;
        this.mInflater = LayoutInflater.from(context);

        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(context);

        mTileWidth = tileWidth;

        mBold = FontUtil.getInstance(context).getBoldFont();

        mScreenDensity = context.getResources().getDisplayMetrics().density;
        // The circle is 29 dp square; at density 2.0 that gives 58 by 58 pixels.
        mCircleDimension = (int) (29 * mScreenDensity);
        mLockedIcon = PaintCodeUtil.drawCheckmarkCircleWithColor(Color.GRAY, mCircleDimension, mCircleDimension, mScreenDensity);
        mCheckedIcon = PaintCodeUtil.drawCheckmarkCircleWithColor(0xFF007AFF, mCircleDimension, mCircleDimension, mScreenDensity);
    }

    /**
     * This appends to the current list instead of replacing it; replaceWith swaps the list.
     * Neither method calls notifyDataSetChanged, so the caller has to.
     */
    public synchronized void setItems(List<Metric> items) {
        metrics.addAll(items);
    }

    public void replaceWith(List<Metric> items) {
        metrics = items;
    }

    public void setSelectedMetricIds(Set<String> selectedMetricIds) {
        mSelectedMetricIds = selectedMetricIds;
    }

    public void setLockedMetricIds(Set<String> lockedMetricIds) {
        mLockedMetricIds = lockedMetricIds;
    }

    public int getCount() {
        return metrics.size();
    }

    public Metric getItem(int i) {
        return metrics.get(i);
    }

    /**
     * The position is used as the id, which is consistent with hasStableIds returning false.
     */
    public long getItemId(int i) {
        return i;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return metrics.isEmpty();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        GridCellViewHolder gridCellViewHolder;

        Metric metric = metrics.get(i);

        // The avatar layout params are set only when a tile is first inflated. Recycled tiles keep
        // them, which works because mTileWidth is fixed for the adapter's lifetime.
        if(view == null) {
            RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.simple_number_item, viewGroup, false);
            gridCellViewHolder = new GridCellViewHolder(layout);

            // The side is a fifth of the tile width, rounded down. For example, a tile width of
            // 303 gives 60.6, floored to 60 pixels, with a 5 dp top margin.
            int side = (int) Math.floor(((double) mTileWidth) * 0.2);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(side, side);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, (int) (5 * mScreenDensity), 0, 0);
            gridCellViewHolder.avatar.setLayoutParams(layoutParams);

            layout.setTag(gridCellViewHolder);
            view = layout;
        } else {
            gridCellViewHolder = (GridCellViewHolder) view.getTag();
        }

        MetricCollectionCellUtil appearanceUtil = new MetricCollectionCellUtil(metric, gridCellViewHolder, view);
        // When the owner is cached, it is attached to the metric and the tile is drawn with an
        // avatar. Otherwise a fetch is started and this pass draws the tile without one.
        if(UserManager.instance().contains(metric.ownerId)) {
            ServerUser owner = UserManager.instance().userWithUserId(metric.ownerId);
            metric.owner = owner;
            appearanceUtil.setHasAvatar(true);
        } else {
            appearanceUtil.setHasAvatar(false);
            UserManager.instance().fetchUserId(metric.ownerId);
        }

        // Locked wins over selected, so an id in both sets shows the gray icon. The GONE branch
        // clears any checkmark left on a recycled tile.
        if(mLockedMetricIds.contains(metric.id)) {
            gridCellViewHolder.addCheckmark.setImageBitmap(mLockedIcon);
            gridCellViewHolder.addCheckmark.setVisibility(View.VISIBLE);
        } else if(mSelectedMetricIds.contains(metric.id)) {
            gridCellViewHolder.addCheckmark.setImageBitmap(mCheckedIcon);
            gridCellViewHolder.addCheckmark.setVisibility(View.VISIBLE);
        } else {
            gridCellViewHolder.addCheckmark.setVisibility(View.GONE);
        }

        appearanceUtil.setMetricValueTypeface(mBold);
        appearanceUtil.setPicasso(mPicasso);
        appearanceUtil.setTileWidth(mTileWidth);

        appearanceUtil.configureCell();

        return view;
    }
}
