/*
 * Binds the holder's mFrame field to the required add_tile_frame view found in the source, casting
 * it to RelativeLayout; reset sets that field back to null.
 */
package com.tordalor.dragdrop;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.tordalor.R;

public class AddMetricViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AddMetricViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.add_tile_frame, "field 'mFrame'");
        target.mFrame = (RelativeLayout) view;
    }

    public static void reset(AddMetricViewHolder target) {
        target.mFrame = null;
    }
}
