/*
 * Shows channel choices as square tiles with a title and an image. The constructor works out one
 * tile size from the screen width and gets an authenticated Picasso loader. setItems swaps the
 * list and notifies observers. For each tile, getView picks an image source in a fixed order: a
 * drawable resource id unless it is -1, otherwise a photo URL, otherwise nothing. It either starts
 * a Picasso load with a placeholder or shows the placeholder directly.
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
import com.tordalor.ui.ChannelChooserButtonInfo;
import com.tordalor.util.PicassoUtil;
import com.tordalor.views.AddMetricViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ChannelChooserAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private int mTileWidth;
    private int mTileHeight;
    private Picasso mPicasso;

    private List<ChannelChooserButtonInfo> mChannelButtons;

    public ChannelChooserAdapter(Context context, List<ChannelChooserButtonInfo> tiles) {
        mContext = context;

        mChannelButtons = tiles;
        mInflater = LayoutInflater.from(mContext);
        mScreenWidth = mContext.getApplicationContext()
                .getResources()
                .getDisplayMetrics()
                .widthPixels;
        // Integer division happens first. A width of 1080 gives 360 and then 270 pixels, and the
        // height equals the width, so tiles are square.
        mTileWidth = (int) Math.floor(.75 * (mScreenWidth / 3));
        mTileHeight = mTileWidth;

        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(mContext);
    }

    /**
     * A null list is allowed and shows as zero items.
     */
    public void setItems(List<ChannelChooserButtonInfo> items) {
        mChannelButtons = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mChannelButtons != null ? mChannelButtons.size() : 0;
    }

    @Override
    public ChannelChooserButtonInfo getItem(int index) {
        return mChannelButtons != null ? mChannelButtons.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        // Reads the list directly. getCount is 0 for a null list, so no position reaches this
        // point without a list.
        ChannelChooserButtonInfo tile = mChannelButtons.get(index);

        AddMetricViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    mInflater.inflate(R.layout.stock_tile_cell, null);

            viewHolder = new AddMetricViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddMetricViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(tile.title);

        RequestCreator creator = null;

        if (tile.media != null) {
            // -1 marks "no resource". A tile with both a resource id and a URL loads the resource.
            if (tile.media.drawableResourceId != -1) {
                creator = mPicasso.load(tile.media.drawableResourceId);
            } else if (tile.media.photoURL != null) {
                creator = mPicasso.load(tile.media.photoURL);
            }
        }

        // When there is no media, or the media has neither source, no request is made. The
        // background then shows the placeholder.
        if (creator != null) {
            creator
                    .placeholder(R.drawable.grid_cell_placeholder)
                    .into(viewHolder.background);
        } else {
            // Cancelling is needed because a recycled cell may still have a load pending from its
            // previous tile. That load would finish later and replace the placeholder with the
            // wrong image.
            mPicasso.cancelRequest(viewHolder.background);
            viewHolder.background.setImageResource(R.drawable.grid_cell_placeholder);
        }

        // Rebuilt on each bind so recycled cells keep the constructor's tile size.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(mTileWidth, mTileHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        viewHolder.background.setLayoutParams(lp);

        return convertView;
    }
}
