/*
 * Follows one metric by ID and stores it locally. After the server follow, the metric is fetched
 * and its owner filled in, either from a parcelled ServerUser or by a second fetch. It is then
 * added to MetricsManager and appended to its page, the ordering is saved and pushed, and the
 * sorted subscription list is cached. A DidCreateUserSubscriptionFromMetric event reports the page
 * on success, or -1 with the wrapped RetrofitError on failure.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.User;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SubscriptionCacheManager;

import retrofit.RetrofitError;

/**
 * CreateSingleUserSubscriptionFromMetricId
 * 
 * Accepts:
 * - metricId: String metric Id
 * - page: the page to display the metric on
 * - user: optional owner of the metric
 */
public class CreateSingleUserSubscriptionFromMetricId extends IntentService {

	private static final String TAG;
	
	static {
		
		String name = CreateSingleUserSubscriptionFromMetricId.class.getSimpleName();
		// The simple name is longer than 23 characters, so the tag becomes its first 23,
		// CreateSingleUserSubscri.
		if (name.length() > 23) {
			
			TAG = name.substring(0, 23);
		}
		
		else {
			
			TAG = name;
		}
	}

    public CreateSingleUserSubscriptionFromMetricId() {

        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	try {
    	
	        Bundle extras = intent.getExtras();
	        if (extras != null) {
	           
	            UserMetricSubscriptions subscriptionsApi = new UserMetricSubscriptions(getApplicationContext());
				Metrics metricsApi = new Metrics(getApplicationContext());
				User userApi = new User(getApplicationContext());
				
				String metricId = null;
				// A missing metricId stays null, which ends the run with only a log line and no
				// event.
				if( extras.containsKey("metricId") ) {

					metricId = extras.getString("metricId");
	            }
	            
		        int page = 0;
				// Page defaults to 0 when the key is absent.
				if( extras.containsKey("page") ) {
				
					page = extras.getInt("page");
		        }
				
				/*
				 * Optionally the owner can be passed in to avoid fetching it from the server
				 */
				ServerUser user = null;
				// A supplied owner replaces the userApi.fetchSync call below, saving one network
				// round trip.
				if( extras.containsKey("user") ) {
					
					user = extras.<ServerUser>getParcelable("user");
				}
	            
	            if ( metricId != null ) {
					
					long startTime = System.currentTimeMillis();
					Log.i(TAG, "begin subscription session");
	            	
		        	// REGISTER WITH THE API
		        	subscriptionsApi.followSync(metricId);
		        	
		        	// FETCH NEW METRIC
		        	Metric metric = metricsApi.fetchSync(metricId);
		        	
		        	// OPTIMIZATION
		        	if ( user != null ) {
		        		
		        		metric.owner = user;
		        	}
		        	
		        	else {
		        		
		        		// FETCH OWNER
		        		ServerUser fetchUser = userApi.fetchSync(metric.ownerId);
			        	metric.owner = fetchUser;
		        	}
            		
    				// PERSIST IN THE APP
        	        boolean doAnimate = false;
        	        boolean doWrite = false;
        			MetricsManager.instance().add(metric, doAnimate, doWrite, null);
    				
    	    		// inserted after the metrics already on the page
    	    		int insertAt = SubscriptionDataSource.instance().countForPage(page); 
    	    		// The metric is appended after the page's current entries. For example, a page
    	    		// holding 2 metrics receives it at index 2.
    	    		SubscriptionDataSource.instance().insertMetric(metric, insertAt, page, doWrite);
    	    		SubscriptionDataSource.instance().saveNowAndPushPreferredOrdering();
        			
        			// done saving
        			SubscriptionCacheManager.instance().saveSubscriptions(
	            		SubscriptionDataSource.instance().sortedMetrics(MetricsManager.instance().allMetrics()));
        			
        	        long endTime = System.currentTimeMillis();
        	        long elapsedTime = endTime - startTime; 
        	        Log.i(TAG, String.format("end subscription session: %d ms", elapsedTime));
        	        
        	        // done
        	        BusProvider.getInstance().post(new DidCreateUserSubscriptionFromMetric(null, page, null));
	            }
	    		
	    		else {
	    			
	    			Log.i(TAG, "No metric ID. Exiting");
	    		}
	    	}
    	}
    	
    	catch (RetrofitError error) {
    		
    		RestError restError = new RestError(error);
    		NumerousError numerousError = new NumerousError(restError);
    		
    		// Here -1 takes the place of the page, unlike the success event, which sends the page
    		// that was read.
    		BusProvider.getInstance().post(new DidCreateUserSubscriptionFromMetric(null, -1, numerousError));
    	}
    }
}
