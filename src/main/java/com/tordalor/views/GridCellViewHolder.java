/*
 * A RecyclerView holder for one grid cell: its views are bound by ButterKnife in the constructor,
 * and it doubles as a Picasso Target whose loaded bitmap becomes the cell's background. Hashing
 * and equality rest on the bound cell view, so two holders are equal when their cell views are
 * equal. cellDimensions and tileWidth are plain public fields left for other code to set.
 */
package com.tordalor.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.dynamicgrid.CellDimensions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import me.grantland.widget.AutofitTextView;

public class GridCellViewHolder extends RecyclerView.ViewHolder implements Target {
    private static final String TAG = "GridCellViewHolder";

    @InjectView(R.id.cell) public RelativeLayout cell;
    @InjectView(R.id.background) public ImageView background;
    @InjectView(R.id.avatar) public CircleImageView avatar;
    @InjectView(R.id.channel_avatar) public CircleImageView channelAvatar;
    @InjectView(R.id.primary_value) public AutofitTextView primaryValue;
    @InjectView(R.id.secondary_value) public TextView secondaryValue;
    @InjectView(R.id.tertiary_value) public AutofitTextView tertiaryValue;
    @InjectView(R.id.add_check_mark) public ImageView addCheckmark;

    public CellDimensions cellDimensions;
    public int tileWidth;

    public GridCellViewHolder(View view) {
        super(view);
        ButterKnife.inject(this, view);
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public int hashCode() {
        // Requires injection to have run; agrees with equals, which also compares cell.
        return cell.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // If the object is compared with itself then return true
        if (o == this) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals this holder.
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        boolean result = false;
        if (o instanceof GridCellViewHolder) {
            GridCellViewHolder ch = (GridCellViewHolder) o;
            result = this.cell.equals(ch.cell);
        } else if (o instanceof CircleImageView) {
            result = this.avatar.equals(o);
        }
        return result;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Log.i(TAG, String.format("width=%d, height=%d", bitmap.getWidth(), bitmap.getHeight()));
        BitmapDrawable bg = new BitmapDrawable(Resources.getSystem(), bitmap);
        // Replaces the whole cell's background, not the background ImageView, with the bitmap
        // wrapped in a drawable.
        cell.setBackground(bg);
    }

    /**
     * A failed load leaves whatever background the cell already had.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    /**
     * Nothing is shown while loading; the prior background stays.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
