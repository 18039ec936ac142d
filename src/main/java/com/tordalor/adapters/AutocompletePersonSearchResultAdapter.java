/*
 * Shows a list of users, each with user name, full name and, when a Picasso instance has been
 * given, an avatar loaded from the photo URL. The list comes from outside through setPermissions,
 * which swaps the held reference and notifies observers. clear empties that same list in place.
 * The exposed Filter never narrows anything: it reports the current list and triggers a redraw, so
 * an autocomplete field shows whatever results were last set. A list that was never set counts as
 * empty.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalor.R;
import com.tordalor.api.models.ServerUser;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This adapter displays search results for Users.
 *
 */
public class AutocompletePersonSearchResultAdapter extends BaseAdapter
    implements Filterable {
    private List<ServerUser> mUsers;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Optional, and set only through setPicasso; while it is null, avatars are never loaded.
     */
    private Picasso mPicasso;
    ArrayFilter mFilter;

    public AutocompletePersonSearchResultAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setPicasso(Picasso picasso) {
        mPicasso = picasso;
    }

    public void setPermissions(List<ServerUser> newPermissions) {
        // Keeps the caller's list reference as is, so later changes to that list show up here
        // after a notify.
        mUsers = newPermissions;
        notifyDataSetChanged();
    }

    public List<ServerUser> getResults() {
        return mUsers;
    }

    /**
     * Empties the list in place, which also empties the list passed to setPermissions. With no
     * list set, nothing happens and observers are not notified.
     */
    public void clear() {
        if (mUsers != null) {
            mUsers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public ServerUser getItem(int position) {
        return mUsers != null ? mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // getItem returns null only when no list is set, and then getCount is 0, so no position
        // reaches this point.
        ServerUser user = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    mInflater.inflate(R.layout.autocomplete_person_search_result_cell, viewGroup, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.userName.setText(user.userName);
        viewHolder.fullName.setText(user.fullName);

        // The placeholder shows until the image arrives, and fit scales the image to the avatar
        // view's size.
        if (mPicasso != null) {
            mPicasso.load(user.photoURL)
                    .placeholder(R.drawable.ic_profile)
                    .fit()
                    .noFade()
                    .into(viewHolder.avatar);
        }

        return convertView;
    }

    /**
     * Looks up the three child views once per inflated cell, so rebinding a recycled cell needs no
     * lookups.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView fullName;
        public TextView userName;

        public ViewHolder(View view) {
            this.avatar = (ImageView) view.findViewById(R.id.avatar);
            this.fullName = (TextView) view.findViewById(R.id.user_full_name);
            this.userName = (TextView) view.findViewById(R.id.user_name);
        }
    }


    @Override
    public Filter getFilter() {
        // Created on first request; later calls return the same instance.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>A pass-through filter: it returns the current results unchanged.</p>
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            results.count = mUsers != null ? mUsers.size() : 0;
            results.values = mUsers;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            notifyDataSetChanged();
        }

        protected void replaceText(CharSequence text) {
            return;
        }
    }
}
