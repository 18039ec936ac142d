package com.tordalor.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidMetricValueUpdateFromPush;
import com.tordalor.events.InAppMessageNotification;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SyncableAppSettings;
import com.tordalor.messaging.ExternalReceiver;
import com.tordalor.util.TextUtil;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GcmIntentService extends IntentService {
	
	private static final String TAG = "GcmIntentService";
	/**
	 * A single fixed ID means each new notification replaces the one already shown.
	 */
	public static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		
		// SANITY CHECK
		// if we don't have a user's auth key then we can't do anything
		if ( Settings.getUserApiKey() == null ) {
			
			Log.i(TAG, "user API key is null. Cannot continue");
			finish(intent);
		}
		
		else {
			
			// Empty extras skip all handling and go straight to finish below.
			if (!extras.isEmpty()) { 
	
				/*
				 * follow -- x followed your metric
				 * like -- x liked your metric
				 * prefs -- update preferences from the webserver
				 * metric -- x said ...
				 */
		        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            	
		            // If it's a regular GCM message, do some work.
		            Log.i(TAG, "Received: " + extras.toString());
		            
		            String kind = null;
					if( extras.containsKey("kind") ) {
						
						kind = extras.getString("kind", null);
		            }
					
					String metricId = null;
					if( extras.containsKey("metricId") ) {
						
						metricId = extras.getString("metricId", null);
		            }
					
					/*
					 * Actions
					 * - follow: silent, ignore, does not create a message in the Control Center
					 * - like:   silent, ignore, does not create a message in the Control Center
					 * - metric: create a message in the Control Center. If we have a metricId then force an update to the cache.
					 * - prefs: remove metric UIDs that are no longer followed from the app settings
					 */
					if ( kind == null ) {
						
						// Every early return calls finish first, since completeWakefulIntent must
						// run for each intent to release its wake lock.
						finish(intent);
						return;
					}
					
					else if ( "follow".equals(kind) || "like".equals(kind) ) {
					
						finish(intent);
						return;
					}
					
					else if ( "prefs".equals(kind) ) {
					
						// After prefs, control falls through to finish below.
						updatePreferences();
					}
					
					else  {
						
						// Any kind other than follow, like or prefs, including metric, needs a
						// metricId.
						if ( metricId == null ) {
							
							finish(intent);
							return;
						}
						
						else {
							
							// The metric is looked up in memory first and on the server second. If
							// both fail, the value and message are both dropped.
							Metric metric = getMetric(metricId);
							if ( metric != null ) {
								
								// Only kind metric updates the value; other kinds can still raise
								// a message.
								if ( "metric".equals(kind) ) {
		
									// TRY TO GET THE VALUE
									boolean didExtractUpdatedValue = false;
									if ( extras.containsKey("value") ) {
									
										String rawValue = extras.getString("value");
										Log.i(TAG, "Got rawValue = " + rawValue);
										
										try {
										
											// A null or non-numeric value, such as "abc", throws
											// here and is logged, leaving the metric unchanged.
											BigDecimal value = new BigDecimal(rawValue);
											metric.value = value;
											didExtractUpdatedValue = true;
										}
										
										catch (Exception e) {
											
											Log.i(TAG, "Error converting raw value: " + e.getMessage());
										}
									}
									
									if ( didExtractUpdatedValue ) {
									
										// The update is stored before the event is posted, so
										// listeners reading MetricsManager see the new value.
										persistUpdatedMetric(metric);
										metricValueDidUpdate(metric);
									}
								}
								
								// TRY TO CREATE USER NOTIFICATION
								if ( extras.containsKey("message") ) {
									
									String message = extras.getString("message");
									// Blank messages raise neither notification.
									if ( !TextUtil.isBlank(message) ) {
									
										createControlCenterNotification(message, metric);
										createInAppNotification(message);
									}
								}
							}
						}
					}
		        }
			}
		        
			// This covers every path that did not return early, including prefs and ignored
			// message types.
			finish(intent);
		}
	}

    private void finish(Intent intent) {
    	
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ExternalReceiver.completeWakefulIntent(intent);
    }
	
    /**
     * less-control approach to notifying users
     */
    // Put the message into a notification and post it.
	private void createControlCenterNotification(String msg, Metric metric) {

		mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(this, DisplayMetricDetailsActivity.class);
		
		notificationIntent.putExtra("metric", metric);
		
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    
		// Adds the back stack for the Intent (but not the Intent itself)
	    stackBuilder.addParentStack(DisplayMetricDetailsActivity.class);

	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(notificationIntent);
	    
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
	    // extras, so tapping opens the latest metric.
	    PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("Numerous")
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setContentText(msg);
		
		// The notification is dismissed when tapped.
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		
		mNotificationManager.notify( GcmIntentService.NOTIFICATION_ID, builder.build() );
		
		//Play a sound when a notification arrives
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifier);
		// getRingtone can return null, so the sound is played only when one was found.
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
		if ( r != null ) {
			
			r.play();
		}
	}
	
	/**
	 * Only the in-memory MetricsManager is updated; SubscriptionDataSource is not touched.
	 */
	private void persistUpdatedMetric(Metric metric) {
	
		// SAVE TO MEMORY
		MetricsManager.instance().set(metric);
	}
	
	private void createInAppNotification(String message) {
		
		BusProvider.getInstance().post(new InAppMessageNotification(message));
	}
	
	private void metricValueDidUpdate(Metric metric) {
		
		BusProvider.getInstance().post(new DidMetricValueUpdateFromPush(metric));
	}
	
	private Metric getMetric(String metricId) {
	
		Metric metric = null;
		
		// TRY LOCAL
		metric = getMetricFromLocalStore(metricId);
		if ( metric == null ) {
			
			Log.i(TAG, "Unable to fetch metric from local-store, getting from remote: " + metricId);
			
			// TRY REMOTE
			metric = getMetricFromServer(metricId);
		}
		
		return metric;
	}
	
	private Metric getMetricFromLocalStore(String metricId) {
	
		Metric updatedMetric = MetricsManager.instance().metricWithId(metricId);
		if ( updatedMetric != null ) {

			Log.i(TAG, "Got metric from local-store");
		}
		
		return updatedMetric;
	}
	
	/**
	 * Any exception yields null. A fetched metric is also stored in MetricsManager, so the next
	 * lookup finds it locally.
	 */
	private Metric getMetricFromServer(String metricId) {
		
		Metric updatedMetric = null;
		
		try {
		
			Metrics metricsApi = new Metrics(getApplicationContext());
			updatedMetric = metricsApi.fetchSync(metricId);
			if ( updatedMetric != null ) {
				
				MetricsManager.instance().set(updatedMetric);
			}
		}
		
		catch (Exception e) {
			
			Log.i(TAG, "getMetric: " + e.getMessage());
			updatedMetric = null;
		}
		
		return updatedMetric;
	}
	
	/**
	 * Settings must be fetched before pruning and sorting, which read them. Errors are logged and
	 * swallowed, and the intent is still finished.
	 */
	private void updatePreferences() {
		
		Log.i(TAG, "Updating PREFS from push");
		
		try {
		
			// GET APP SETTINGS
			SyncableAppSettings.instance().fetchFromServerSync();
			
			List<String> subscribedMetricUIDs = SubscriptionDataSource.instance().allMetricIds();

			// Removes UIDs for metrics no longer followed, using the local subscription list as
			// the truth.
			SyncableAppSettings.instance().removeMetricUIDsNotInArray(subscribedMetricUIDs);
			
			Set<String> sortedMetricUids = new HashSet<String>(); 
			SubscriptionDataSource.instance().syncSortOrdering(
					SyncableAppSettings.instance().getMetricPageSorting(), subscribedMetricUIDs);
		}
		
		catch (Exception e) {
			
			Log.i(TAG, "updatePreferences: " + e.getMessage());
		}
	}
}
