/*
 * Holds the frame of an add-metric grid tile; the constructor has ButterKnife bind mFrame from the
 * item view, and toString returns a fixed name for logging.
 */
package com.tordalor.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;

public class AddMetricViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.add_tile_frame) public RelativeLayout mFrame;

    public AddMetricViewHolder(View view) {
        super(view);
        ButterKnife.inject(this, view);
    }

    @Override
    public String toString() {
        return "AddMetricViewHolder";
    }
}
