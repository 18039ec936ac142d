/*
 * Runs a people search for its tab with a single request and lists the matching users.
 * onPerformSearch checks the query, starts a spinner and sends the request. onDidSearchPeople
 * stops the spinner and then either replaces the adapter's list, shows a no-match toast, or shows
 * an error alert. Tapping a row opens that user's profile with this fragment's page number passed
 * along.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.activities.SearchActivity;
import com.tordalor.activities.UserProfileViewActivity;
import com.tordalor.api.clients.Search;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.DidSearchPeople;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchPeopleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "SearchPeopleFragment";

	@InjectView(R.id.list_view) ListView mListView;

	private Search mSearchClient;
	private Picasso mAvatarDownloader;

	private PeopleSearchResultsAdapter mAdapter;

	/**
	 * Read from the fragment arguments, which newInstance fills, and forwarded as the "page" extra
	 * when a user is opened.
	 */
	private int mAddToPage = 0;

	public static SearchPeopleFragment newInstance(int page) {
		SearchPeopleFragment fragment = new SearchPeopleFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

		super.onCreateView(inflater, container, savedState);

		// getArguments() is null unless the fragment was built with newInstance or given arguments
		// some other way.
		mAddToPage = getArguments().getInt("page", 0);
		
		mSearchClient = new Search(getActivity().getApplicationContext());
		mAvatarDownloader = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());

		View layout = inflater.inflate(R.layout.search_results_list_view, container, false);

		ButterKnife.inject(this, layout);

		mAdapter = new PeopleSearchResultsAdapter(getActivity().getApplicationContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		return layout;
	}

	/////////////
	// CLICK LISTENERS
	/////////////

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

		// The position maps directly into the adapter's list, in the order the server returned the
		// users.
		ServerUser user = mAdapter.getItem(pos);

		Intent i = new Intent(getActivity().getApplicationContext(), UserProfileViewActivity.class);
		i.putExtra("user", user);
		i.putExtra("page", mAddToPage);
		startActivity(i);
	}

	/////////////
	// EVENTS
	/////////////

	@Subscribe
	public void onPerformSearch(SearchActivity.SearchRequest event) {
		Log.i(TAG, "onPerformSearch: " + event.query);
		// Tab 1 is the people tab; tab 0 belongs to the numbers fragment.
		if (event.activeTab != 1) return; // This event isn't meant for us. We're only interested in our Tab's searches

		// The length is counted after trimming, so at least three non-space characters are
		// required; "ab" is rejected and "abc" passes.
		if (TextUtil.isBlank(event.query) || event.query.trim().length() <= 2) {
			AlertUtil.createModalAlert(getActivity(), "We Need More to Go On",
					"Please search on at least 3 characters.").show();
			return;
		}

		FlurryAgent.logEvent("perform search: people");
		startProgressSpinner("Searching", "Please wait ...");
		mSearchClient.searchPeople(event.query);
	}

	@Subscribe
	public void onDidSearchPeople(DidSearchPeople event) {
		Log.i(TAG, "onDidSearchPeople");
		// The spinner is stopped first on every reply, whether it succeeded or failed.
		stopProgressSpinner();

		if (event.error == null) {
			// On an empty or missing result, only a toast is shown and the adapter is left alone,
			// so the previous query's users stay listed.
			if (event.result == null || event.result.users == null || event.result.users.isEmpty()) {
				Toast.makeText(getActivity(), "No matches. Try adjusting your search criteria.", Toast.LENGTH_SHORT).show();
			} else {
				mAdapter.replaceWith(event.result.users);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A bad-request response is reported the same way as no matches, and any other error
			// opens AlertUtil's alert built from the error.
			if (event.error.httpCode() == Constants.HTTP_BAD_REQUEST) {
				Toast.makeText(getActivity(), "No matches. Try adjusting your search criteria.", Toast.LENGTH_SHORT).show();
			} else {
				AlertUtil.createModalAlert(getActivity(), event.error).show();
			}
		}

	}

	public class PeopleSearchResultsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ServerUser> users;

		public PeopleSearchResultsAdapter(Context applicationContext) {
			mInflater = LayoutInflater.from(applicationContext);
		}

		/**
		 * Keeps the list that is passed in rather than a copy, so the rows show that list as it
		 * stands whenever the view refreshes.
		 */
		public void replaceWith(List<ServerUser> results) {
			this.users =  results;
		}

		@Override
		public int getCount() {
			// users stays null until the first successful search, so the list has zero rows and
			// getView is not asked for any position.
			return users == null? 0 : users.size();
		}

		@Override
		public ServerUser getItem(int i) {
			return users == null? null : users.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position and is not tied to the user.
			return i;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {

			// pos is below getCount, so users is non-null here.
			ServerUser user = users.get(pos);

			ViewHolder holder;

			// Check for a reusable view
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_search_person_cell, viewGroup, false);
				// Holder pattern - injects views
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the holder stored in their tag instead of looking up the
				// views again.
				holder = (ViewHolder) convertView.getTag();
			}

			// User Name
			holder.userName.setText(user.userName);
			// Full Name
			if (TextUtil.isBlank(user.fullName)) holder.fullName.setText("");
			else holder.fullName.setText(user.fullName);
			// Avatar
			mAvatarDownloader.load(user.photoURL)
					.placeholder(R.drawable.ic_profile).fit().noFade()
					.into(holder.avatar);

			// Set stripe background color for this cell
			if ((pos % 2) == 0) convertView.setBackgroundColor(getResources().getColor(R.color.table_stripe_on));
			else convertView.setBackgroundColor(getResources().getColor(R.color.table_stripe_off));

			return convertView;
		}

		/**
		 * Holds the row's three widgets once they are bound in the constructor, and is stored as
		 * the row view's tag.
		 */
		public class ViewHolder {
			@InjectView(R.id.user_name)        public TextView userName;
			@InjectView(R.id.avatar)           public ImageView avatar;
			@InjectView(R.id.user_full_name)   public TextView fullName;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}

	}
}
