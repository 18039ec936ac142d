/*
 * Shows a metric's activity stream of events, likes, comments and errors as a striped list. Items
 * are read by index from a MetricEventsManager. getItemViewType maps each item's kind string to
 * one of four layouts, so a recycled row is reused only for the same kind. getView first resolves
 * the author of a like or comment from ChannelManager or UserManager, starting a fetch when the
 * author is not cached. It then fills the matching holder and loads the avatar through an
 * authenticated Picasso instance.
 */
package com.tordalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.ServerUser;
import com.tordalor.api.models.StreamItem;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.MetricEventsManager;
import com.tordalor.managers.UserManager;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.util.AppearanceUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;

public class StreamItemAdapter extends BaseAdapter {

    /**
     * These constants are also the view-type indices, so they must stay between 0 and
     * getViewTypeCount() minus 1.
     */
    private static final int VIEW_TYPE_EVENT = 0;
    private static final int VIEW_TYPE_LIKE = 1;
    private static final int VIEW_TYPE_COMMENT = 2;
    private static final int VIEW_TYPE_ERROR = 3;

    private MetricEventsManager mEventsManager;
    private Metric mMetric;
    private Context mContext;
    private LayoutInflater mInflater;
    private Picasso mPicasso;

    private int tableOffColor;
    private int tableOnColor;
    private HashMap<String,String> formattingOptions;
    private float mScreenDensity;
    private int mTextLeftMargin = 0;

    public StreamItemAdapter(Context context, MetricEventsManager listManager, Metric metric) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(mContext);
        mMetric = metric;
        mEventsManager = listManager;
        // Formatting options are computed once from the metric and reused for every event value.
        formattingOptions = AppearanceUtil.valueFormattingOptionsForMetric(mMetric);
        mScreenDensity = context.getResources().getDisplayMetrics().density;
        mTextLeftMargin = ((int) (6*mScreenDensity)) + (int) context.getResources().getDimension(R.dimen.small_max_avatar_width);
        // Stripe colors for even and odd rows, read once from resources.
        tableOnColor = mContext.getResources().getColor(R.color.table_stripe_on);
        tableOffColor = mContext.getResources().getColor(R.color.table_stripe_off);
    }

    public void setEventsManager(MetricEventsManager listManager) {
        mEventsManager = listManager;
    }

    /**
     * The adapter holds no items of its own; removal happens in the events manager, and the caller
     * must refresh the list afterwards.
     */
    public synchronized boolean removeItemWithId(String id) {
        return mEventsManager.removeItemWithId(id);
    }

    @Override
    public int getCount() {
        // With no events manager the list reports zero rows and getItem returns null.
        int count = 0;
        if(mEventsManager != null) {
            count = mEventsManager.itemCount();
        }
        return count;
    }

    @Override
    public StreamItem getItem(int i) {
        StreamItem item = null;
        if(mEventsManager != null) {
            item = mEventsManager.itemAtIndex(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is exact and case-sensitive. For example, kind "comment" gives 2 and "like"
        // gives 1.
        int viewType = -1;

        StreamItem item = getItem(position);

        if(item.kind.equals("event")) {
            viewType = VIEW_TYPE_EVENT;
        } else if(item.kind.equals("like")) {
            viewType = VIEW_TYPE_LIKE;
        } else if(item.kind.equals("comment")) {
            viewType = VIEW_TYPE_COMMENT;
        } else if(item.kind.equals("error")) {
            viewType = VIEW_TYPE_ERROR;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        EventViewHolder eventHolder = null;
        CommentViewHolder commentHolder = null;
        LikeViewHolder likeHolder = null;
        ErrorViewHolder errorHolder = null;

        StreamItem item = getItem(position);
        int itemViewType = getItemViewType(position);
        String authorName = null;
        String photoUrlAuthor = null;
        ChannelMediaSource channelMediaSource = null;
        boolean isChannel = false;

        // A non-blank channelAuthorId means a channel wrote the item; otherwise authorId names a
        // user. When the cache lacks the entry, a fetch is started and this pass draws the row
        // with a null name, and for users a null photo URL. Nothing here redraws the row when the
        // fetch finishes.
        if(itemViewType == VIEW_TYPE_COMMENT || itemViewType == VIEW_TYPE_LIKE) {
            if(!TextUtil.isBlank(item.channelAuthorId) ) {
                Channel channel = ChannelManager.instance().channelWithId(item.channelAuthorId);
                if(channel != null) {
                    authorName = channel.label;
                    channelMediaSource = ChannelManager.instance().chooserIconForChannelId(channel.id);
                    isChannel = true;
                } else {
                    ChannelManager.instance().fetchChannel(item.channelAuthorId);
                }
            } else {
                ServerUser owner = UserManager.instance().userWithUserId(item.authorId);
                if(owner != null) {
                    authorName = owner.name();
                    photoUrlAuthor = owner.photoURL;
                } else {
                    UserManager.instance().fetchUserId(item.authorId);
                }
            }
        }

        // Recycling is keyed by getItemViewType, so a non-null view here came from an event row
        // and its tag is an EventViewHolder. The same reasoning holds for the three blocks below.
        if(itemViewType == VIEW_TYPE_EVENT) {
            if (view == null) {
                RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.list_item_stream_event, viewGroup, false);
                eventHolder = new EventViewHolder(layout);
                layout.setTag(eventHolder);
                view = layout;
            } else {
                eventHolder = (EventViewHolder) view.getTag();
            }
        }

        if(itemViewType == VIEW_TYPE_COMMENT) {
            if (view == null) {
                RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.list_item_stream_comment, viewGroup, false);
                commentHolder = new CommentViewHolder(layout);
                layout.setTag(commentHolder);
                view = layout;
            } else {
                commentHolder = (CommentViewHolder) view.getTag();
            }
        }

        if(itemViewType == VIEW_TYPE_LIKE) {
            if (view == null) {
                RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.list_item_stream_like, viewGroup, false);
                likeHolder = new LikeViewHolder(layout);
                layout.setTag(likeHolder);
                view = layout;
            } else {
                likeHolder = (LikeViewHolder) view.getTag();
            }
        }


        if(itemViewType == VIEW_TYPE_ERROR) {
            if (view == null) {
                RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.list_item_stream_error, viewGroup, false);
                errorHolder = new ErrorViewHolder(layout);
                layout.setTag(errorHolder);
                view = layout;
            } else {
                errorHolder = (ErrorViewHolder) view.getTag();
            }
        }

        // A single relative time string serves every row kind.
        String timeString = TimeUtil.friendlyTimeAgo(item.updated);
        if(itemViewType == VIEW_TYPE_EVENT) {
            eventHolder.time.setText(timeString);
            // The raw item value is formatted with the metric's value type and the cached
            // formatting options.
            String valueString = MetricValue.formattedStringForValue(item.value, mMetric.metricValue.valueType, formattingOptions);
            eventHolder.value.setText(valueString);
        }

        if(itemViewType == VIEW_TYPE_COMMENT) {
            commentHolder.time.setText(timeString);
            commentHolder.userFullName.setVisibility(View.VISIBLE);
            commentHolder.comment.setText(item.commentBody);
            commentHolder.userFullName.setText(authorName);
        }

        if(itemViewType == VIEW_TYPE_LIKE) {
            likeHolder.time.setText(timeString);
            likeHolder.userFullName.setVisibility(View.VISIBLE);
            // Like rows reuse the comment text view to show a fixed label instead of a comment.
            likeHolder.comment.setText("Likes this");
            likeHolder.userFullName.setText(authorName);
        }

        if(itemViewType == VIEW_TYPE_COMMENT || itemViewType == VIEW_TYPE_LIKE) {

            ImageView avatarView = null;

            if(itemViewType == VIEW_TYPE_COMMENT) {
                avatarView = commentHolder.avatar;
            } else if(itemViewType == VIEW_TYPE_LIKE) {
                avatarView = likeHolder.avatar;
            }

            // A drawable resource is preferred over a URL, and -1 means the channel has none. If
            // neither is set, only the placeholder is shown.
            if(isChannel && channelMediaSource != null) {
                RequestCreator requestCreator = null;
                if(channelMediaSource.drawableResourceId != -1) {
                    requestCreator = mPicasso.load(channelMediaSource.drawableResourceId);
                } else if(channelMediaSource.photoURL != null){
                    requestCreator = mPicasso.load(channelMediaSource.photoURL);
                }

                if(requestCreator != null) {
                    requestCreator.placeholder(R.drawable.ic_profile).noFade().fit().into(avatarView);
                } else {
                    // Cancelling stops an earlier load aimed at this recycled ImageView from later
                    // replacing the placeholder.
                    mPicasso.cancelRequest(avatarView);
                    avatarView.setImageResource(R.drawable.ic_profile);
                }

            } else {
                // This branch covers users and channels not yet cached. When photoUrlAuthor is
                // null, Picasso shows only the placeholder.
                mPicasso.load(photoUrlAuthor).placeholder(R.drawable.ic_profile).noFade().fit().into(avatarView);
            }
        }


        if(itemViewType  == VIEW_TYPE_ERROR) {
            errorHolder.time.setText(timeString);
            errorHolder.comment.setText(item.commentBody);
        }

        // Even positions get table_stripe_on and odd ones get table_stripe_off. For example, row 0
        // is on and row 1 is off.
        if(position % 2 == 0) {
            view.setBackgroundColor(tableOnColor);
        } else {
            view.setBackgroundColor(tableOffColor);
        }

        return view;
    }

    /**
     * Base holder for the time text view. Subclasses fill it through ButterKnife.inject in their
     * constructors.
     */
    public class ViewHolder {
        @InjectView(R.id.time) public TextView time;
    }

    public class EventViewHolder extends ViewHolder {
        @InjectView(R.id.value) public TextView value;
        /**
         * ButterKnife.inject finds the matching ViewInjector, which also fills the inherited time
         * field, so the layout must contain R.id.time and R.id.value.
         */
        public EventViewHolder(View view) {
            super();
            ButterKnife.inject(this, view);
        }
    }

    public class CommentViewHolder extends ViewHolder {
        @InjectView(R.id.avatar) public ImageView avatar;
        @InjectView(R.id.user_full_name) public TextView userFullName;
        @InjectView(R.id.comment) public TextView comment;
        /**
         * Requires R.id.time, R.id.avatar, R.id.user_full_name and R.id.comment in the inflated
         * layout.
         */
        public CommentViewHolder(View view) {
            super();
            ButterKnife.inject(this, view);
        }
    }

    public class LikeViewHolder extends ViewHolder {
        @InjectView(R.id.user_full_name) public TextView userFullName;
        @InjectView(R.id.avatar) public ImageView avatar;
        @InjectView(R.id.comment) public TextView comment;
        /**
         * Uses the same ids as a comment holder but is bound through its own injector.
         */
        public LikeViewHolder(View view) {
            super();
            ButterKnife.inject(this, view);
        }
    }

    public class ErrorViewHolder extends ViewHolder {
        @InjectView(R.id.comment) public TextView comment;
        /**
         * Requires R.id.time and R.id.comment in the inflated error layout.
         */
        public ErrorViewHolder(View view) {
            super();
            ButterKnife.inject(this, view);
        }
    }
}
