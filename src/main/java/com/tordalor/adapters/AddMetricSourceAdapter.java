/*
 * Shows a fixed list of Tile objects as square cells, each with a title over a drawable
 * background. The constructor reads the screen width once and works out one tile size for every
 * cell. getView then applies that size each time it binds a newly inflated or recycled cell. Cells
 * are reused through an AddMetricViewHolder kept in each view's tag.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.tordalor.R;
import com.tordalor.ui.Tile;
import com.tordalor.views.AddMetricViewHolder;

import java.util.List;

/**
 * The adapter used to contain the sources of different metrics that the user can add
 *
 */
public class AddMetricSourceAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private int mTileWidth;
    private int mTileHeight;

    private List<Tile> mTiles;

    public AddMetricSourceAdapter(Context context, List<Tile> tiles) {
        mContext = context;

        mTiles = tiles;
        mInflater = LayoutInflater.from(mContext);
        mScreenWidth = mContext.getApplicationContext()
                .getResources()
                .getDisplayMetrics()
                .widthPixels;
        // The width is divided by 3 in integer arithmetic before the 0.75 multiply. For example,
        // 1080 gives 360 and then 270, while 1000 gives 333 and then 249.75, floored to 249.
        mTileWidth = (int) Math.floor(.75 * (mScreenWidth / 3));
        mTileHeight = mTileWidth;
    }


    @Override
    public int getCount() {
        return mTiles.size();
    }

    @Override
    public Tile getItem(int index) {
        return mTiles.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        Tile tile = mTiles.get(index);

        AddMetricViewHolder viewHolder;
        // A null convertView means there is no cell to recycle. Inflating with a null parent drops
        // the layout root's XML layout params. The holder goes into the tag so recycled cells skip
        // the view lookups.
        if (convertView == null) {
            convertView =
                    mInflater.inflate(R.layout.stock_tile_cell, null);

            viewHolder = new AddMetricViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddMetricViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(tile.title);
        viewHolder.background.setBackground(mContext.getResources()
                                                .getDrawable(tile.backgroundResourceId));

        // New params are set on every bind, so a recycled cell always gets the constructor's tile
        // size, centred horizontally.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(mTileWidth, mTileHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        viewHolder.background.setLayoutParams(lp);

        return convertView;
    }
}
