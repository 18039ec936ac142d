/*
 * Client for a user's metric subscriptions: listing them, following and unfollowing a metric, and
 * saving a subscription's notification settings. The constructor builds a Retrofit proxy of
 * UserSubscriptionsSpecification from the shared adapter. follow, unfollow and their sync forms
 * take the user from Settings.getUserId(). fetchSubscriptions takes an explicit user id, and
 * update reads both ids from the subscription. Operations come as event-posting async methods,
 * overloads taking the caller's RestCallback, or blocking ...Sync methods, though not every
 * operation has all three.
 */
package com.tordalor.api.clients;

import android.content.Context;
import android.util.Log;

import com.tordalor.NumerousApplication;
import com.tordalor.Settings;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.api.responses.NoContent;
import com.tordalor.api.responses.UserSubscriptions;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchUserSubscriptions;
import com.tordalor.events.DidFollowMetric;
import com.tordalor.events.DidSaveUserSubscriptionNotificationSettings;
import com.tordalor.events.DidUnfollowMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class UserMetricSubscriptions {

    private static final String TAG = "UserSubscriptions";

    private NumerousApplication mApplicationContext;
    private UserSubscriptionsSpecification mClient;

    /**
     * The Context must be the NumerousApplication instance, or the cast throws ClassCastException.
     */
    public UserMetricSubscriptions(Context appContext) {
        mApplicationContext = (NumerousApplication) appContext;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(UserSubscriptionsSpecification.class);
    }

    public void fetchSubscriptions(String userId) {
        RestCallback<UserSubscriptions> callback = new RestCallback<UserSubscriptions>() {
            @Override
            public void success(UserSubscriptions result, Response response) {

                // A missing list is replaced by an empty ArrayList so DidFetchUserSubscriptions
                // subscribers can iterate without a null check.
                if (result.subscriptions == null)
                {
                    result.subscriptions = new ArrayList<UserSubscription>();
                }

                BusProvider.getInstance().post(new DidFetchUserSubscriptions(result, null));
            }

            @Override
            public void failure(RestError error) {
                Log.i(TAG, error.message);
                BusProvider.getInstance().post(new DidFetchUserSubscriptions(null, new NumerousError(error)));
            }
        };

		// The async and sync fetches both send expand=metric,owner,channel as a query parameter.
		HashMap<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("expand", "metric,owner,channel");

		mClient.fetchSubscriptions(userId, queryMap,callback);
    }

	/**
	 * Blocking form of fetchSubscriptions; unlike the async path it does not replace a null
	 * subscriptions list.
	 */
	public UserSubscriptions fetchSubscriptionsSync(String userId) {
		HashMap<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("expand", "metric,owner,channel");

		return mClient.fetchSubscriptionsSync(userId, queryMap);
	}

	/**
	 * Both path ids come from the subscription itself and the whole object is the PUT body; this
	 * route is metric-first, /v1/metrics/{metricId}/subscriptions/{userId}, unlike the user-first
	 * follow and unfollow routes.
	 */
	public void update(UserSubscription subscription) {
		RestCallback<UserSubscription> callback = new RestCallback<UserSubscription>() {
			@Override
			public void success(UserSubscription appUserSubscription, Response response) {
				BusProvider.getInstance().post(new DidSaveUserSubscriptionNotificationSettings(appUserSubscription, null));
			}

			@Override
			public void failure(RestError error) {
				BusProvider.getInstance().post(new DidSaveUserSubscriptionNotificationSettings(null, new NumerousError(error)));
			}
		};

		mClient.updateSubscription(subscription.userId, subscription.metricId, subscription, callback);
	}

	/**
	 * Same request as follow(metricId), but the result goes to the caller's raw RestCallback
	 * instead of a DidFollowMetric event.
	 */
	public void follow(String metricId, RestCallback callback) {
		FollowBody body = new FollowBody();
		// The current user id goes into both the path and the body, and it is read from Settings
		// each time.
		body.userId = Settings.getUserId();
		body.metricId = metricId;

		mClient.follow(Settings.getUserId(), metricId, body, callback);
	}

	public void follow(final String metricId) {
		RestCallback<UserSubscription> callback = new RestCallback<UserSubscription>() {
			@Override
			public void success(UserSubscription appUserSubscription, Response response) {
				BusProvider.getInstance().post(new DidFollowMetric(appUserSubscription, null));
			}

			@Override
			public void failure(RestError error) {
				BusProvider.getInstance().post(new DidFollowMetric(null, new NumerousError(error)));
			}
		};

		// A fresh FollowBody sends every notification flag as false, so a new subscription is
		// requested with all notifications off.
		FollowBody body = new FollowBody();
		body.userId = Settings.getUserId();
		body.metricId = metricId;

		mClient.follow(Settings.getUserId(), metricId, body, callback);
	}

	public UserSubscription followSync(String metricId) {
		FollowBody body = new FollowBody();
		body.userId = Settings.getUserId();
		body.metricId = metricId;

		return mClient.followSync(Settings.getUserId(), metricId, body);
	}

    /**
     * metricId is final so the success callback can put it in DidUnfollowMetric, since the
     * NoContent reply carries nothing that identifies the metric; the failure event gets no metric
     * id.
     */
    public void unfollow(final String metricId) {
        RestCallback<NoContent> callback = new RestCallback<NoContent>() {
            @Override
            public void success(NoContent noContent, Response response) {
                BusProvider.getInstance().post(new DidUnfollowMetric(metricId, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidUnfollowMetric(null, new NumerousError(error)));
            }
        };

        mClient.unfollow(Settings.getUserId(), metricId, callback);
    }

	/**
	 * Unfollow with the caller's callback; no event is posted.
	 */
	public void unfollow(String metricId, RestCallback callback) {
		mClient.unfollow(Settings.getUserId(), metricId, callback);
	}

	/**
	 * Blocking DELETE; returns the empty NoContent reply.
	 */
	public NoContent unfollowSync(String metricId) {
		return mClient.unfollowSync(Settings.getUserId(), metricId);
	}

    /**
     * Subscriptions are listed under /v2, while follow, unfollow and update use /v1 routes.
     */
    interface UserSubscriptionsSpecification {
		/**
		 * Declared with plain Callback; fetchSubscriptions passes a RestCallback here, which the
		 * compiler accepts only because it is a Callback<UserSubscriptions>.
		 */
		@GET("/v2/users/{id}/subscriptions")
		void fetchSubscriptions(
				@Path("id") String id,
				@QueryMap Map<String, String> expand,
				Callback<UserSubscriptions> callback
		);

		@GET("/v2/users/{id}/subscriptions")
		UserSubscriptions fetchSubscriptionsSync(
				@Path("id") String id,
				@QueryMap Map<String, String> expand
		);

		@DELETE("/v1/users/{userId}/subscriptions/{metricId}")
		void unfollow(
				@Path("userId") String userId,
				@Path("metricId") String metricId,
				RestCallback<NoContent> callback
		);

		@DELETE("/v1/users/{userId}/subscriptions/{metricId}")
		NoContent unfollowSync(
				@Path("userId") String userId,
				@Path("metricId") String metricId
		);

		@POST("/v1/users/{userId}/subscriptions/{metricId}")
		void follow(
				@Path("userId") String userId,
				@Path("metricId") String metricId,
				@Body FollowBody body,
				RestCallback<UserSubscription> callback
		);

		@POST("/v1/users/{userId}/subscriptions/{metricId}")
		UserSubscription followSync(
				@Path("userId") String userId,
				@Path("metricId") String metricId,
				@Body FollowBody body
		);

		/**
		 * Path parameters are bound by name, so the userId, metricId parameter order need not
		 * match the metric-first order in the URL.
		 */
		@PUT("/v1/metrics/{metricId}/subscriptions/{userId}")
		void updateSubscription(
				@Path("userId") String userId,
				@Path("metricId") String metricId,
				@Body UserSubscription body,
				RestCallback<UserSubscription> callback
		);
    }

	/**
	 * Body for follow requests: both ids plus eight notification flags, all false by default.
	 */
	private static class FollowBody {
		public String userId;
		public String metricId;
		public boolean notifyOnFollow = false;
		public boolean notifyOnError = false;
		public boolean notificationsEnabled = false;
		public boolean notifyOnLike = false;
		public boolean notifyWhenAboveSet = false;
		public boolean notifyOnComment = false;
		public boolean notifyWhenBelowSet = false;
		public boolean notifyOnPercentChangeSet = false;
	}
}
