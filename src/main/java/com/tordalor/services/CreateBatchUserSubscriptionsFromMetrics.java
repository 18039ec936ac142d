/*
 * Subscribes the current user to a batch of metrics in one background pass. The metrics arrive
 * either as parcelled objects or as IDs that are fetched one by one. Each metric is followed on
 * the server, added to MetricsManager and appended to its page in SubscriptionDataSource, and then
 * the sorted subscription list is written to SubscriptionCacheManager. After the whole batch, the
 * preferred ordering is saved and pushed, and a DidCreateUserSubscriptionFromMetric event is
 * posted. A RetrofitError from any follow call ends the batch and posts the same event carrying
 * the error.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SubscriptionCacheManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Optionally accepts metricIdList or metricList
 * 
 * Accepts:
 * - metricIdList:  ArrayList<String> (takes precedence over metricList)
 * - metricList:    ArrayList<Metric>
 * - source: String
 * - page: int
 */
public class CreateBatchUserSubscriptionsFromMetrics extends IntentService {

	private static final String TAG;
	
	static {
		
		String name = CreateBatchUserSubscriptionsFromMetrics.class.getSimpleName();
		// The tag is the simple name cut to its first 23 characters. The full name has 39, so the
		// tag becomes CreateBatchUserSubscrip.
		if (name.length() > 23) {
			
			TAG = name.substring(0, 23);
		}
		
		else {
			
			TAG = name;
		}
	}

    public CreateBatchUserSubscriptionsFromMetrics() {

        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	try {
    	
	        Bundle extras = intent.getExtras();
	        if (extras != null) {
	           
	            UserMetricSubscriptions subscriptionsApi = new UserMetricSubscriptions(getApplicationContext());
				Metrics metricsApi = new Metrics(getApplicationContext());
	            
	            ArrayList<Metric> metrics = new ArrayList<Metric>();
	            // The default is an empty list rather than null, so when neither key is present
	            // the isEmpty check below ends the run.
	            if ( extras.containsKey("metricList") ) {
	            	
	            	metrics = extras.<Metric>getParcelableArrayList("metricList");
	            }
	            
	            // TRY THE ALTERNATIVE
	            // plural
	            if ( extras.containsKey("metricIdList") ) {
	            
		            // When both keys are present the ID list wins, because the metrics fetched
		            // from it replace any list read above.
		            List<String> metricIds = extras.getStringArrayList("metricIdList");
		            
		            metrics = metricsFromIds(metricIds);
	            }
	            
	            String source = extras.getString("source", "");
	            int page = extras.getInt("page", 0);
	            if ( !metrics.isEmpty() ) {
					
					long startTime = System.currentTimeMillis();
					Log.i(TAG, "begin subscription session");
	            	
					// we are creating subscriptions BATCH mode, possibly for a new user, possibly during onboarding
					MetricsManager.AddMetricOptions options = new MetricsManager.AddMetricOptions();
					options.insertAt = -1;
					
    	            // batch subscribe
        	        for (Metric metric : metrics) {
        	        	
        	        	// A RetrofitError from followSync jumps to the catch. Earlier metrics stay
        	        	// followed and stored locally, the remaining metrics are skipped, and the
        	        	// ordering save after the loop does not run.
        	        	Log.i(TAG, String.format("subscribing too: %s", metric.id));
        	        	
        	        	// REGISTER WITH THE API
        	        	subscriptionsApi.followSync(metric.id);
            			FlurryAgent.logEvent( String.format("followed metric from add:%s", source) );
            			
            			// ADD TO THE APP DATA STORE
            	        boolean doAnimate = false;
            	        boolean doWrite = false;
            	        
            			MetricsManager.instance().add(metric, doAnimate, doWrite, null);
                		
        				// PERSIST IN THE APP
        	    		// inserted after the metrics already on the page
        	    		int insertAt = SubscriptionDataSource.instance().countForPage(page); 
        	    		// countForPage is read again on each pass, so every metric is appended
        	    		// after the previous one. For example, a page holding 3 metrics takes the
        	    		// next one at index 3 and the one after that at index 4.
        	    		SubscriptionDataSource.instance().insertMetric(metric, insertAt, page, doWrite);
        	    		
        	    		// PERSIST FOR SYNC ON NEXT APP LAUNCH
        	            SubscriptionCacheManager.instance().saveSubscriptions(
        	            		SubscriptionDataSource.instance().sortedMetrics(MetricsManager.instance().allMetrics()));
        	        }
        	        
        	        // This runs once after the loop, while doWrite was false for every add and
        	        // insert inside it.
        	        SubscriptionDataSource.instance().saveNowAndPushPreferredOrdering();
        	        
        	        long endTime = System.currentTimeMillis();
        	        long elapsedTime = endTime - startTime;
        	        Log.i(TAG, String.format("end subscription session: %d ms", elapsedTime));
        	        
        	        // done
        	        BusProvider.getInstance().post(new DidCreateUserSubscriptionFromMetric(null, 0, null));
	            }
	    		
	    		else {
	    			
	    			Log.i(TAG, "No metric IDs. Exiting");
	    		}
	    	}
    	}
    	
    	catch (RetrofitError error) {
    		
    		RestError restError = new RestError(error);
    		NumerousError numerousError = new NumerousError(restError);
    		
    		// The error event carries page 0, the same value the success event sends, so listeners
    		// tell the two apart by the error argument.
    		BusProvider.getInstance().post(new DidCreateUserSubscriptionFromMetric(null, 0, numerousError));
    	}
    }
    
    /**
     * Fetches in ID order, and the first RetrofitError stops the loop and returns what was
     * gathered so far. A failure on the third of five IDs yields two metrics; a failure on the
     * first yields an empty list, which onHandleIntent treats as nothing to do. Fetch errors are
     * only logged and never reach the error event.
     */
    private ArrayList<Metric> metricsFromIds(List<String> ids) {
    	
    	ArrayList<Metric> metrics = new ArrayList<Metric>();
    	
    	try {
    	
    		Metrics metricsApi = new Metrics(getApplicationContext());
    		
	        for (String id: ids) {
	        	
	        	Metric metric = metricsApi.fetchSync(id);
	        	metrics.add(metric);
	        }
    	}
    	
    	catch (RetrofitError error) {
    		
    		Log.i(TAG, "Error fetching metric: " + error.getMessage());
    	}
    	
    	return metrics;
    }
}
