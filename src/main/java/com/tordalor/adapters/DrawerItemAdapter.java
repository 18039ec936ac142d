package com.tordalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalor.R;
import com.tordalor.ui.DrawerItem;

/**
 * Rows of a navigation drawer. The row layout holds an ImageView R.id.icon and a TextView
 * R.id.name; an item whose icon is 0 shows no icon.
 */
public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    private int mLayoutResourceId;
    private LayoutInflater mInflater;

    public DrawerItemAdapter(Context context, int layoutResourceId, DrawerItem[] items) {
        super(context, layoutResourceId, items);
        mLayoutResourceId = layoutResourceId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(mLayoutResourceId, parent, false);
        }
        DrawerItem item = getItem(position);

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        if (item.icon != 0) {
            icon.setImageResource(item.icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
        }

        TextView name = (TextView) row.findViewById(R.id.name);
        name.setText(item.name);
        name.setTextColor(item.textColor);

        return row;
    }
}
