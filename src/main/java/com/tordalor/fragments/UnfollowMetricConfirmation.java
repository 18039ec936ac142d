/*
 * Shows a confirmation flow for leaving a metric. When the view is created, it reads the metric
 * and page from the arguments and shows a first alert. That alert's title offers to delete the
 * metric if the current user owns it and no channel does; otherwise it offers to stop following.
 * On OK, confirmMetricDeletion adds a second alert only for an owner whose metric has other
 * followers. Then reallyPerformMetricDeletion starts a service with the metric id, a delete flag
 * and the page. A progress spinner stays up until a DidStopFollowingMetricId event arrives on the
 * bus or the fragment pauses.
 */
package com.tordalor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidStopFollowingMetricId;
import com.tordalor.services.StopFollowingMetricId;
import com.squareup.otto.Subscribe;

public class UnfollowMetricConfirmation extends BaseFragment {
	
    private static final String TAG = "UnfollowMetricConf";

    private Metric mMetric;
    private int mPage;

	public static UnfollowMetricConfirmation newInstance(Metric metric, int page) {
		UnfollowMetricConfirmation fragment = new UnfollowMetricConfirmation();
		
        Bundle args = new Bundle();
        if (metric != null) {
        	args.putParcelable("metric", metric);
        }
        args.putInt("page", page);
        fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        
        View rootView = inflater.inflate(R.layout.fragment_unfollow_metric, container, false);
       
        if (getArguments().containsKey("metric")) {
        	mMetric = getArguments().getParcelable("metric");
        }
        mMetric.init();
        
        // Falls back to -1 only if no page was stored; newInstance stores one on every call, so
        // the value passes through to the service unchanged.
        mPage = getArguments().getInt("page", -1);
        
        prepareInitialAlert();
        return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
        // Dismiss the progress dialog when pausing
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
	}
	
	// ****************************************************************
	// BUZZ KILL
	
	private void prepareInitialAlert() {
		// The user counts as owner only when the metric's ownerId equals the stored user id and
		// the metric is not channel-owned, so a channel metric is only ever unfollowed, never
		// deleted.
		boolean isOwner;
		
		// Prepare alert
		if (mMetric.ownerId.equals(Settings.getUserId()) && ! mMetric.isOwnedByChannel) {
			isOwner = true;
		} else {
			isOwner = false;
		}
		String title;
		if (isOwner) {
			title = String.format("Delete \"%s\"?", mMetric.label);
		} else {
			title = String.format("Stop following \"%s\"?", mMetric.label);
		}
		displayInitialAlert(title);
	}
	
	private void displayInitialAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(title);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); }
        });
        // OK leads to confirmMetricDeletion, which recomputes ownership and may show a second
        // alert; Cancel ends the flow with nothing sent.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { 
                dialog.dismiss();
                // Check if there are subscribers
                confirmMetricDeletion();
            }
        });
        builder.create().show();
	}
	
	private void confirmMetricDeletion() {
		boolean isOwner;
		if (mMetric.ownerId.equals(Settings.getUserId()) && ! mMetric.isOwnedByChannel) {
			isOwner = true;
		} else {
			isOwner = false;
		}
		// subscriberCount includes the owner, so n counts the others: a count of 3 gives "2 other
		// people", and a count of 2 gives "1 other person".
		if (isOwner && mMetric.subscriberCount > 1) {
			String pluralizer = "people";
			int n = mMetric.subscriberCount - 1;
			String message;
			if (mMetric.subscriberCount == 2)  pluralizer = "person";
			message = String.format("%d other %s is following \"%s\". Are you sure you want to delete it?", n, pluralizer, mMetric.label);
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setTitle("Others are following this number.");
	    	builder.setMessage(message);
	        builder.setCancelable(true);
	        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); }
	        });
	        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) { 
	                dialog.dismiss();
	                // Confirmed despite other followers; delete it
	                reallyPerformMetricDeletion(true);
	            }
	        });
	        builder.create().show();
		} else {
			// Non-owners and owners with at most one subscriber skip the second alert; the flag is
			// true only for owners, so the service deletes rather than unfollows.
			reallyPerformMetricDeletion(isOwner);
		}
	}
	
	private void reallyPerformMetricDeletion(boolean delete) {
		// The spinner goes up before the service starts and stays until onDidStopFollowingMetricId
		// runs.
		startProgressSpinner("Unfollowing", "Please wait ...");
		Intent subscriptionService = new Intent(getActivity(), StopFollowingMetricId.class);
		subscriptionService.putExtra("metricId", mMetric.id);
		subscriptionService.putExtra("delete", delete);
		subscriptionService.putExtra("page", mPage);
        
        // The service works outside this fragment, and its outcome comes back only through the
        // event bus handler below.
        getActivity().startService(subscriptionService);
	}
	
	// ****************************************************************
	// EVENT BUS HANDLERS
	
	@Subscribe
	public void onDidStopFollowingMetricId(DidStopFollowingMetricId event) {
		// Called by Otto for each DidStopFollowingMetricId event while this fragment is
		// registered; it only closes the spinner.
		stopProgressSpinner();
	}

}
