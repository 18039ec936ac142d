/*
 * Creates a new metric on the server from a parcelled MetricCreateBody and then mirrors it
 * locally. The signed-in user is set as owner, the metric is added to MetricsManager and appended
 * to the requested page in SubscriptionDataSource, the ordering is saved and pushed, and the
 * sorted list is cached. A DidCreateMetric event reports either the created metric or the wrapped
 * RetrofitError.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordalor.Settings;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricCreateBody;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateMetric;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SubscriptionCacheManager;

import retrofit.RetrofitError;

/**
 * CreateMetric
 *
 * Accepts:
 * - metricCreateBody: a MetricCreateBody describing the new metric
 * - page: the page to display the new metric on
 */
public class CreateMetric extends IntentService {

	private static String TAG = "CreateMetric";
	
    public CreateMetric() {
    	
    	super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    
    	Log.i(TAG, "onHandleIntent");
    	
    	Bundle extras = intent.getExtras();
    	if (extras != null) {
    		// Without extras or without a metricCreateBody the intent is ignored and no
    		// DidCreateMetric event is posted at all.
    		if ( extras.containsKey("metricCreateBody") ) {
	    		
    			try {
    	
	    	    	MetricCreateBody metricCreateBody = extras.<MetricCreateBody>getParcelable("metricCreateBody");
	    	    	
	    	    	Metrics metricsApi = new Metrics(getApplicationContext());
	    	        
	    	        // Page defaults to 0 when it is absent.
	    	        int page = extras.getInt("page", 0);

	        	    long startTime = System.currentTimeMillis();
	        	    Log.i(TAG, "begin create-metric session");
	        	    
	    	        // CREATE METRIC
	    	    	Metric metric = metricsApi.createSync(metricCreateBody);
	    	    	
	    	    	// THE NEW METRIC DOES NOT HAVE ITS OWNER SET
	    	    	// CORRECT BY PLACING THE COMPLETE USER OBJECT INTO THE METRIC OBJECT
	    	    	metric.owner = Settings.getUser();
	    	    	
	    	        boolean doAnimate = false;
	    	        boolean doWrite = false;
	    	        MetricsManager.instance().add(metric, doAnimate, doWrite, null);
	    			
	    			// PERSIST IN THE APP
	    			int insertAt = SubscriptionDataSource.instance().countForPage(page);
	    			// insertAt is the page's current count, so the new metric goes after the
	    			// existing entries. For example, a page with 4 metrics places it at index 4.
	    			SubscriptionDataSource.instance().insertMetric(metric, insertAt, page, doWrite);
	    			// The ordering is saved and pushed before the cache snapshot is taken from the
	    			// sorted metrics.
	    			SubscriptionDataSource.instance().saveNowAndPushPreferredOrdering();
	    	    	SubscriptionCacheManager.instance().saveSubscriptions( 
	    	    			SubscriptionDataSource.instance().sortedMetrics(MetricsManager.instance().allMetrics()));
	
	                long endTime = System.currentTimeMillis();
	        	    long elapsedTime = endTime - startTime; 
	        	    Log.i(TAG, String.format("end create-metric session: %d ms", elapsedTime));
	        	    
	    	        // done
	    	        BusProvider.getInstance().post(new DidCreateMetric(metric, null));
	    		}
    			
    			catch (RetrofitError error) {
    				
    	    		RestError restError = new RestError(error);
    	    		NumerousError numerousError = new NumerousError(restError);
    	    		
    	            // The error event has a null metric. A failure inside createSync happens
    	            // before any local store is touched.
    	            BusProvider.getInstance().post(new DidCreateMetric(null, numerousError));
    			}
    		}
    	}
    }
}
