/*
 * Runs a numbers search for its tab by sending two requests for the same query, one matched on
 * labels and one on descriptions, and lists the combined hits. onPerformSearch checks the query,
 * empties both result lists, clears both completion flags and then fires both requests.
 * onDidSearchNumbers records each reply under its field and calls updateUi, which does nothing
 * until both flags are set and then fills the adapter. The adapter shows label hits first, then
 * description hits, and tapping a row opens that metric's details with this fragment's page number
 * passed along.
 */
package com.tordalor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.activities.SearchActivity;
import com.tordalor.api.clients.Search;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidSearchNumbers;
import com.tordalor.managers.ChannelManager;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.StaticBackgroundUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchNumbersFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "SearchNumbersFragment";

	/**
	 * Assigned by ButterKnife.inject in onCreateView and null before that call.
	 */
	@InjectView(R.id.list_view) ListView mListView;

	private Search mSearchClient;
	private Picasso mAvatarDownloader;

	/**
	 * Each result list is paired with a flag that records whether the reply for that field has
	 * arrived in the current search, even when it held no hits.
	 */
	private List<Metric> mLabelResults;
	private boolean mDidSearchLabels = false;
	private List<Metric> mDescriptionResults;
	private boolean mDidSearchDescriptions = false;
	/**
	 * Set when an error alert is shown so that a second failing reply from the same pair of
	 * requests does not open another alert. The next successful reply clears it.
	 */
	private boolean mIsDisplayingError = false;

	private NumberSearchResultsAdapter mAdapter;

	/**
	 * Read from the fragment arguments and forwarded as the "page" extra when a result is opened.
	 */
	private int mAddToPage = 0;

	/**
	 * onCreateView reads "page" from getArguments(), which is null unless arguments were set, so
	 * the fragment needs to be built through this method.
	 */
	public static SearchNumbersFragment newInstance(int page) {
		SearchNumbersFragment fragment = new SearchNumbersFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

		super.onCreateView(inflater, container, savedState);

		mAddToPage = getArguments().getInt("page", 0);

		mSearchClient = new Search(getActivity().getApplicationContext());
		mAvatarDownloader = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());

		View layout = inflater.inflate(R.layout.search_results_list_view, container, false);

		// Must run before mListView is used further down, since that field is only assigned here.
		ButterKnife.inject(this, layout);

		mLabelResults = new ArrayList<Metric>();
		mDescriptionResults = new ArrayList<Metric>();

		mAdapter = new NumberSearchResultsAdapter(getActivity().getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		return layout;
	}

	/////////////
	// CLICK LISTENERS
	/////////////

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

		// The position indexes the adapter's combined list. With 3 label hits and 2 description
		// hits, positions 0 to 2 are label hits and 3 to 4 are description hits.
		Metric metric = mAdapter.getItem(pos);

		Intent i = new Intent(getActivity().getApplicationContext(), DisplayMetricDetailsActivity.class);
		i.putExtra("metric", metric);
		i.putExtra("page", mAddToPage);
		startActivity(i);
	}

	/////////////
	// EVENTS
	/////////////

	@Subscribe
	public void onPerformSearch(SearchActivity.SearchRequest event) {
		Log.i(TAG, "onPerformSearch: " + event.query);
		// Tab 0 is the numbers tab. The people fragment answers only tab 1, so each request is
		// handled by one fragment.
		if (event.activeTab != 0) return; // This event isn't meant for us. We're only interested in our Tab's searches

		// The length is checked after trimming. " ab " trims to "ab", which has length 2 and is
		// rejected, while "abc" passes.
		if (TextUtil.isBlank(event.query) || event.query.trim().length() <= 2) {
			AlertUtil.createModalAlert(getActivity(), "We Need More to Go On",
					"Please search on at least 3 characters.").show();
			return;
		}

		FlurryAgent.logEvent("perform search: numbers");
		startProgressSpinner("Searching", "Please wait ...");

		// Collect these as they come back from the server
		mDidSearchDescriptions = false;
		// Both flags are cleared before the requests go out so updateUi waits for the two new
		// replies. The lists are cleared so hits from an earlier query cannot mix in.
		mDidSearchLabels = false;
		mLabelResults.clear();
		mDescriptionResults.clear();

		// Make the two requests
		mSearchClient.searchNumbers(event.query, "label");
		// The two replies can arrive in either order, so each is stored under its field and
		// nothing is shown until both are in.
		mSearchClient.searchNumbers(event.query, "description");
	}

	@Subscribe
	public void onDidSearchNumbers(DidSearchNumbers event) {
		Log.i(TAG, "onDidSearchNumbers: " + event.field);

		// Display error message
		if (event.error != null) {
			// An error reply returns before setting either completion flag or reaching updateUi,
			// so the list keeps whatever it showed before.
			stopProgressSpinner();
			if (!mIsDisplayingError) {
				mIsDisplayingError = true;
				// A bad-request response gets a hint to change the criteria, and any other error
				// uses AlertUtil's alert built from the error itself.
				if (event.error.httpCode() == Constants.HTTP_BAD_REQUEST) {
					AlertUtil.createModalAlert(getActivity(), "Error", "Please try adjusting your search criteria.").show();
				} else {
					AlertUtil.createModalAlert(getActivity(), event.error).show();
				}
			}
			return;
		}

		mIsDisplayingError = false;

		// Parse response and save results
		if (event.field.equals("label")) {
			mDidSearchLabels = true;
			// A reply with no result or no metrics still marks the label search as done, so it
			// counts as zero hits.
			if (event.result != null && event.result.metrics != null) didCompleteLabelSearch(event.result.metrics);
		}
		if (event.field.equals("description")) {
			mDidSearchDescriptions = true;
			if (event.result != null && event.result.metrics != null) didCompleteDescriptionSearch(event.result.metrics);
		}

		updateUi();
	}

	/////////////
	// PRIVATE METHODS
	/////////////

	private void updateUi() {

		// For example, if the label reply arrives first, this returns early. The description reply
		// then passes this check and fills the list.
		if (!mDidSearchDescriptions || !mDidSearchLabels) return;    // Wait until both searches complete

		// When both searches found nothing, the adapter is emptied so results from the previous
		// query do not stay on screen.
		if (mLabelResults.isEmpty() && mDescriptionResults.isEmpty()) {
			stopProgressSpinner();
			mAdapter.clearAll();
			mAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "No matches. Try different search criteria.", Toast.LENGTH_SHORT).show();
			return;
		}

		// A metric that matches on both label and description appears twice, once in each block.
		mAdapter.replaceWith(mLabelResults, mDescriptionResults);
		stopProgressSpinner();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears before adding, so the stored list holds only the latest label reply rather than
	 * accumulating across replies.
	 */
	private void didCompleteLabelSearch(List<Metric> metrics) {
		mLabelResults.clear();
		mLabelResults.addAll(metrics);
	}

	private void didCompleteDescriptionSearch(List<Metric> metrics) {
		mDidSearchDescriptions = true;
		mDescriptionResults.clear();
		mDescriptionResults.addAll(metrics);
	}


	public class NumberSearchResultsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Metric> metrics;

		public NumberSearchResultsAdapter(Context applicationContext) {
			mInflater = LayoutInflater.from(applicationContext);
			metrics = new ArrayList<Metric>();
		}

		/**
		 * Builds a new list: label hits in their order, then description hits appended after them.
		 */
		public void replaceWith(List<Metric> labelResults, List<Metric> descriptionResults) {
			// Copy so later changes to the caller's lists don't alter the adapter's data
			this.metrics = new ArrayList<Metric>(labelResults);
			this.metrics.addAll(descriptionResults);
		}

		public void clearAll() {
			this.metrics.clear();
		}

		@Override
		public int getCount() {
			return metrics.size();
		}

		@Override
		public Metric getItem(int i) {
			return metrics.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position and is not tied to the metric.
			return i;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {

			Metric metric = metrics.get(pos);

			// Called on the metric each time its row is bound, before any of its fields are read.
			metric.init();

			ViewHolder holder;

			// Check for a reusable view
			if (convertView == null) {
				// Only newly inflated rows get a holder. Recycled rows reuse the holder stored in
				// their tag.
				convertView = mInflater.inflate(R.layout.list_item_search_number_cell, viewGroup, false);
				// Holder pattern - injects views
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Metric label
			holder.metricLabel.setText(metric.label);
			// Subscriber count
			holder.subscriberCount.setText(String.valueOf(metric.subscriberCount));
			// Metric description
			holder.description.setText(metric.description);

			// Load owner for this metric
			if (metric.isOwnedByChannel && !TextUtil.isBlank(metric.channelId)) {
				// May be null when ChannelManager does not know the channel. In that case only the
				// user name falls back to blank.
				Channel channel = ChannelManager.instance().channelWithId(metric.channelId);
				// A recycled row may still have a load pending from an earlier metric. Cancelling
				// it and resetting to the default icon keeps that image from landing in this row.
				mAvatarDownloader.cancelRequest(holder.userAvatar);
				holder.userAvatar.setImageResource(R.drawable.ic_profile);
				ChannelMediaSource channelMediaSource = ChannelManager.instance().chooserIconForChannelId(metric.channelId);
				if (channelMediaSource != null) {
					RequestCreator requestCreator = null;
					// A drawable resource id of -1 means none, so the URL is tried next. If
					// neither is set, the default icon set above stays.
					if (channelMediaSource.drawableResourceId != -1) requestCreator = mAvatarDownloader.load(channelMediaSource.drawableResourceId);
					else if (channelMediaSource.photoURL != null) requestCreator = mAvatarDownloader.load(channelMediaSource.photoURL);
					if (requestCreator != null) {
						requestCreator.placeholder(R.drawable.ic_profile).into(holder.userAvatar);
					}
				}
				// The user name is left blank when the channel is unknown to ChannelManager.
				holder.userName.setText(channel != null ? channel.label : "");
			} else {
				// Owner avatar
				mAvatarDownloader.load(metric.owner.photoURL).
						fit().placeholder(R.drawable.ic_profile).noFade()
						.into(holder.userAvatar);
				// Metrics not owned by a channel show their owner's photo and user name instead.
				holder.userName.setText(metric.owner.userName);
			}

			// Metric Avatar
			int avatarResource = StaticBackgroundUtil.getDrawableForKey(metric.photoId);
			// A result of -1 means photoId has no bundled drawable, so the metric's photo URL is
			// loaded instead.
			if (avatarResource == -1) {
				mAvatarDownloader.load(metric.photoURL).fit().noFade().into(holder.metricAvatar);
			} else {
				mAvatarDownloader.load(avatarResource).fit().noFade().into(holder.metricAvatar);
			}

			// Set stripe background color for this cell
			if ((pos % 2) == 0) convertView.setBackgroundColor(getResources().getColor(R.color.table_stripe_on));
			else convertView.setBackgroundColor(getResources().getColor(R.color.table_stripe_off));

			return convertView;
		}

		/**
		 * Holds the row's widgets once they are bound in the constructor, and is stored as the row
		 * view's tag so recycled rows skip the lookups.
		 */
		public class ViewHolder {
			@InjectView(R.id.user_name)        public TextView userName;
			@InjectView(R.id.metric_avatar)    public ImageView metricAvatar;
			@InjectView(R.id.avatar)           public CircleImageView userAvatar;
			@InjectView(R.id.metric_label)     public TextView metricLabel;
			@InjectView(R.id.subscriber_count) public TextView subscriberCount;
			@InjectView(R.id.description)      public TextView description;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}

	}
}
