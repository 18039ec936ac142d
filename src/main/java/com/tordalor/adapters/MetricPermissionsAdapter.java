/*
 * Lists the users who can access one metric, each with avatar, user name, full name and an access
 * label. The label reads "Owner" for the user whose id equals the metric's owner id, and otherwise
 * shows the permission's own description. The permission list is given through setPermissions and
 * emptied in place through clear, and both notify observers. Views are bound with ButterKnife
 * through the ViewHolder, and avatars load through an authenticated Picasso instance.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricPermission;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MetricPermissionsAdapter extends BaseAdapter {
    private List<MetricPermission> mPermissions;
    private Context mContext;
    private LayoutInflater mInflater;
    private Metric mMetric;
    private Picasso mPicasso;

    public MetricPermissionsAdapter(Context context, Metric metric) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMetric = metric;
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(mContext);
    }

    public void setPermissions(List<MetricPermission> newPermissions) {
        mPermissions = newPermissions;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's list in place. With no list set, nothing happens and observers are
        // not notified.
        if (mPermissions != null) {
            mPermissions.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPermissions != null ? mPermissions.size() : 0;
    }

    @Override
    public MetricPermission getItem(int index) {
        return mPermissions != null ? mPermissions.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        MetricPermission permission = getItem(index);
        // init runs on every bind, before any user field is read.
        permission.init();

         ViewHolder viewHolder;
        if (view == null) {
            view =
                    mInflater.inflate(R.layout.list_item_permission_user_cell, parent, false);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.userName.setText(permission.user.userName);

        // Setting empty text is needed because a recycled cell would otherwise keep the previous
        // user's full name.
        if (TextUtil.isBlank(permission.user.fullName)) {
            viewHolder.fullName.setText("");
        } else {
            viewHolder.fullName.setText(permission.user.fullName);
        }

        // equals is called on the permission's user id, so that id must be non-null. A null owner
        // id just gives the permission's description.
        if (permission.userId.equals(mMetric.ownerId)) {
            viewHolder.access.setText("Owner");
        } else {
            viewHolder.access.setText(permission.accessDescription());
        }

        // Loading into the holder's image view on every bind covers recycled cells. The
        // placeholder shows until the photo arrives.
        mPicasso.load(permission.user.photoURL)
                .placeholder(R.drawable.ic_profile)
                .fit()
                .noFade()
                .into(viewHolder.avatar);

        return view;
    }

    /**
     * The fields are public so the injector class can assign them from outside.
     */
    public static class ViewHolder {
        @InjectView(R.id.avatar)
        public ImageView avatar;

        @InjectView(R.id.user_full_name)
        public TextView fullName;

        @InjectView(R.id.user_name)
        public TextView userName;

        @InjectView(R.id.access)
        public TextView access;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
