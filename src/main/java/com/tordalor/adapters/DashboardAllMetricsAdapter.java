/*
 * Fills a grid with metric cells from a list given through replaceWith. Each cell's look is handed
 * to MetricCollectionCellUtil, set for landscape, no avatar and the tile width taken from
 * GridDimensions. replaceWith does not notify observers, so callers must call notifyDataSetChanged
 * for the grid to redraw. The authenticated Picasso instance used for cells is shared out through
 * getPicasso.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.dynamicgrid.GridDimensions;
import com.tordalor.util.MetricCollectionCellUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DashboardAllMetricsAdapter extends BaseAdapter {
    private List<Metric> metrics;

    private LayoutInflater mInflater;

    private int mTileWidth;
    private Picasso mPicasso;

    public DashboardAllMetricsAdapter(Context context,
            GridDimensions dimensions) {
        mInflater = LayoutInflater.from(context);

        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(context);

        // The cast truncates, so a tile dimension of 212.7 becomes 212 pixels.
        mTileWidth = (int) dimensions.tileDimension;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public void shutdown() {
        // no-op
    }

    public void replaceWith(List<Metric> newItems) {
        metrics = newItems;
    }

    @Override
    public Metric getItem(int i) {
        // No list means zero items, and getItem then returns null.
        return metrics != null ? metrics.get(i): null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return metrics != null ? metrics.size(): 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Metric metric = metrics.get(position);

        GridCellViewHolder gridCellViewHolder;
        if (view == null) {
            view =
                    mInflater.inflate(R.layout.simple_number_item, viewGroup, false);
            // Padding is cleared and the avatar hidden only when a cell is first inflated.
            // Recycled cells from this adapter keep both settings.
            view.setPadding(0, 0, 0, 0);
            gridCellViewHolder = new GridCellViewHolder(view);
            gridCellViewHolder.avatar.setVisibility(View.GONE);
            view.setTag(gridCellViewHolder);
        } else {
            gridCellViewHolder = (GridCellViewHolder) view.getTag();
        }

        // A fresh helper is built on each bind around this metric, holder and view. It is
        // configured after metric.init runs.
        MetricCollectionCellUtil appearanceUtil = new MetricCollectionCellUtil(metric, gridCellViewHolder, view);

        metric.init();

        appearanceUtil.setIsLandscape(true);
        appearanceUtil.setHasAvatar(false);
        appearanceUtil.setPicasso(mPicasso);
        appearanceUtil.setTileWidth(mTileWidth);
        appearanceUtil.configureCell();

        return view;
    }
}
