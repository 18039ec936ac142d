package com.tordalor.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;

import me.grantland.widget.AutofitTextView;

/**
 * Holds the background image and auto-fitting title of one add-metric item, both filled in by
 * ButterKnife from the passed view at construction.
 */
public class AddMetricViewHolder {
    @InjectView(R.id.background) public ImageView background;
    @InjectView(R.id.title) public AutofitTextView title;

    public AddMetricViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
