/*
 * Feeds a RecyclerView grid from a list of metric id strings. Each cell is bound by looking the id
 * up in MetricsManager and styling a GridCellViewHolder through MetricCollectionCellUtil with a
 * shared bold typeface, authenticated Picasso loader and tile width. replaceWith stores the
 * caller's list itself, not a copy. The swap, remove and insert methods used during drag and drop
 * edit that list in place, so the owner sees the changes. Until replaceWith is called the list is
 * null and the adapter reports zero items.
 */
package com.tordalor.dragdrop;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.managers.MetricsManager;
import com.tordalor.util.FontUtil;
import com.tordalor.util.MetricCollectionCellUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Adapts a list of metric ids to display as a grid of numbers.
 */
public class DashboardGridRecyclerViewAdapter extends RecyclerViewAdapter<String, RecyclerView.ViewHolder> {

    /**
     * Null until replaceWith; getItemCount treats null as empty, but the other accessors would
     * throw on it.
     */
    private List<String> metricIds;
    private LayoutInflater mInflater;

    private Picasso mPicasso;
    private Typeface mBold;
    /**
     * Zero until setTileWidth is called; each bind passes the current value to the cell util, so
     * set it before binding.
     */
    private int mTileWidth;

    public DashboardGridRecyclerViewAdapter(Context context, int page) {
        mInflater = LayoutInflater.from(context);
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(context);
        mBold = FontUtil.getInstance(context).getBoldFont();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.simple_number_item, parent, false);
        return new GridCellViewHolder(view);
    }

    @Override
    public void swapPositions(int src, int dest) {
        Log.i("adapter", String.format("swap: from=%d, to=%d", src, dest));
        // Out-of-range positions are logged and ignored instead of ending the drag, and the list
        // stays unchanged because Collections.swap fails before writing.
        try {
            Collections.swap(metricIds, src, dest);
        } catch (IndexOutOfBoundsException e) {
            Log.i("adapter", "IndexOutOfBoundsException: " + e.getMessage());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids must be numeric strings: Long.valueOf throws NumberFormatException otherwise, while
        // "42" gives 42.
        return Long.valueOf(metricIds.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);                               // ALWAYS!
        String id = metricIds.get(position);
        // Null ids and ids with no known metric leave the cell unconfigured.
        if(id == null) {
            return;
        }
        Metric metric = MetricsManager.instance().metricWithId(id); // metric can be null here
        if(metric != null) {
            GridCellViewHolder viewHolder = (GridCellViewHolder) holder;
            MetricCollectionCellUtil appearanceUtil = new MetricCollectionCellUtil(metric, viewHolder, null);
            metric.init();
            appearanceUtil.setMetricValueTypeface(mBold);
            appearanceUtil.setHasAvatar(true);
            appearanceUtil.setPicasso(mPicasso);
            appearanceUtil.setTileWidth(mTileWidth);
            appearanceUtil.configureCell();
        }
    }

    public void setTileWidth(int tileWidth) {
        mTileWidth = tileWidth;
    }

    public void removeItemAt(int position) {
        metricIds.remove(position);
    }

    public void insertItemAt(int position, String id) {
        metricIds.add(position, id);
    }

    public void replaceWith(List<String> metricIds) {
        this.metricIds = metricIds;
    }

    public String getItem(int position) {
        // Positions at or past the end give null rather than throwing; negative positions still
        // throw.
        return position < metricIds.size() ? metricIds.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return (metricIds != null) ? metricIds.size() : 0;
    }
}
