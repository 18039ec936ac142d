/*
 * Client for the user resource and its preferences: fetching and updating the user, reading and
 * writing preferences, and resending the email verification. The constructor builds a Retrofit
 * proxy of UserSpecification from the shared adapter. Asynchronous methods report through events
 * posted on the BusProvider bus, each carrying either the result or a NumerousError. The ...Sync
 * methods instead return the parsed object directly and block the calling thread, and in Retrofit
 * their failures surface as a thrown RetrofitError rather than an event. fetch(userId) and
 * fetchPreferences(userId) fill in defaults and forward to a more general overload.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.ServerUser;
import com.tordalor.api.models.UserPreferences;
import com.tordalor.api.responses.NoContent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchUser;
import com.tordalor.events.DidFetchUserPreferences;
import com.tordalor.events.DidResendEmailVerification;
import com.tordalor.events.DidSaveUser;
import com.tordalor.events.DidUpdateMeasurementSystem;
import com.tordalor.events.DidUpdateUserPreferences;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public class User {

    private static final String TAG = "User";

    private NumerousApplication mApplicationContext;
    private UserSpecification mClient;

    /**
     * The Context must be the NumerousApplication instance, or the cast throws ClassCastException.
     */
    public User(Context appContext) {
        mApplicationContext = (NumerousApplication) appContext;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(UserSpecification.class);
    }

    /**
     * Forwards with a null requestTag, so the resulting DidFetchUser carries no tag.
     */
    public void fetch(String userId) {
        fetch(userId, null);
    }

    /**
     * requestTag is copied into the event on both paths so a subscriber can match the reply to its
     * own request when several fetches are in flight; userId is added to the event only on
     * failure.
     */
    public void fetch(final String userId, final String requestTag) {
        RestCallback<ServerUser> callback = new RestCallback<ServerUser>() {
            @Override
            public void success(ServerUser user, Response response) {
                DidFetchUser event = new DidFetchUser(user, null);
                event.requestTag = requestTag;
                BusProvider.getInstance().post(event);
            }

            @Override
            public void failure(RestError error) {
                DidFetchUser event = new DidFetchUser(null, new NumerousError(error));
                event.requestTag = requestTag;
                event.userId = userId;
                BusProvider.getInstance().post(event);
            }
        };

        mClient.fetch(userId, callback);
    }

	/**
	 * Blocking GET on the same route as fetch; no event is posted.
	 */
	public ServerUser fetchSync(String userId) {
		return mClient.fetchSync(userId);
	}

	/**
	 * Builds the event-posting callback and hands it to the two-argument overload, which makes the
	 * request.
	 */
	public void fetchPreferences(String userId) {
		RestCallback<UserPreferences> callback = new RestCallback<UserPreferences>() {
			@Override
			public void success(UserPreferences userPreferences, Response response) {
				BusProvider.getInstance().post(new DidFetchUserPreferences(userPreferences, null));
			}

			@Override
			public void failure(RestError restError) {
				BusProvider.getInstance().post(new DidFetchUserPreferences(null, new NumerousError(restError)));
			}
		};

		fetchPreferences(userId, callback);
	}

	public void resendEmailVerification(String userId) {
		RestCallback<NoContent> callback = new RestCallback<NoContent>()
		{
			@Override
			public void success(NoContent noContent, Response response) {
				BusProvider.getInstance().post(new DidResendEmailVerification(null));
			}

			@Override
			public void failure(RestError restError) {
				BusProvider.getInstance().post(new DidResendEmailVerification(new NumerousError(restError)));
			}
		};

		// An empty NoContent instance is sent as the POST body; success posts
		// DidResendEmailVerification with a null error.
		mClient.resendEmailVerification(userId, new NoContent(), callback);
	}

	/**
	 * Takes a raw RestCallback: the caller's callback receives the UserPreferences result
	 * directly, and no event is posted unless that callback posts one.
	 */
	public void fetchPreferences(String userId, RestCallback callback) {
		mClient.fetchPreferences(userId, callback);
	}

	public UserPreferences fetchPreferencesSync(String userId) {
		return mClient.fetchPreferencesSync(userId);
	}

	/**
	 * Sends the whole UserPreferences object with PUT on the prefs route and posts
	 * DidUpdateUserPreferences with the reply or an error.
	 */
	public void updatePreferences(String userId, UserPreferences preferences) {
		RestCallback<UserPreferences> callback = new RestCallback<UserPreferences>() {
			@Override
			public void success(UserPreferences userPreferences, Response response) {
				BusProvider.getInstance().post(new DidUpdateUserPreferences(userPreferences, null));
			}

			@Override
			public void failure(RestError restError) {
				BusProvider.getInstance().post(new DidUpdateUserPreferences(null, new NumerousError(restError)));
			}
		};

		mClient.updatePreferences(userId, preferences, callback);
	}

	/**
	 * Unlike updatePreferences, this PATCHes a body holding only measurementSystem, so no other
	 * preference field is sent; the returned UserPreferences goes out in
	 * DidUpdateMeasurementSystem.
	 */
	public void updateMeasurementSystem(String userId, String system) {
		RestCallback<UserPreferences> callback = new RestCallback<UserPreferences>() {
			@Override
			public void success(UserPreferences userPreferences, Response response) {
				BusProvider.getInstance().post(new DidUpdateMeasurementSystem(userPreferences, null));
			}

			@Override
			public void failure(RestError restError) {
				BusProvider.getInstance().post(new DidUpdateMeasurementSystem(null, new NumerousError(restError)));
			}
		};

		MeasurementSystemPreferences preferences = new MeasurementSystemPreferences();
		preferences.measurementSystem = system;

		mClient.updateMeasurementSystem(userId, preferences, callback);
	}

	/**
	 * Blocking PATCH with only sortOrder in the body; returns the preferences the server sends
	 * back.
	 */
	public UserPreferences updateSortOrderSync(String userId, String sortOrder) {
		SortOrder preferences = new SortOrder();
		preferences.sortOrder = sortOrder;

		return mClient.updateSortOrderSync(userId, preferences);
	}

    /**
     * PUTs the caller-built UpdateBody to the user route and posts DidSaveUser with the returned
     * ServerUser or an error.
     */
    public void update(String userId, UpdateBody body) {
        RestCallback<ServerUser> callback = new RestCallback<ServerUser>() {
            @Override
            public void success(ServerUser user, Response response) {
                BusProvider.getInstance().post(new DidSaveUser(user, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidSaveUser(null, new NumerousError(error)));
            }
        };

        mClient.update(userId, body, callback);
    }


	/*
	 * Retrofit (REST Client) Interface
	 */
    interface UserSpecification {
		// Get a user resource
		@GET("/v1/users/{id}")
		void fetch(
				@Path("id") String userId,
				RestCallback<ServerUser> callback
		);

		// Get a user resource
		@GET("/v1/users/{id}")
		ServerUser fetchSync(
				@Path("id") String userId
		);

		// Update a user
		@PUT("/v1/users/{id}")
		void update(
				@Path("id") String userId,
				@Body UpdateBody prefs,
				RestCallback<ServerUser> callback
		);

		// Get a user's preferences
		@GET("/v1/users/{id}/prefs")
		void fetchPreferences(
				@Path("id") String userId,
				RestCallback<UserPreferences> callback
		);

		// Get a user's preferences
		@GET("/v1/users/{id}/prefs")
		UserPreferences fetchPreferencesSync(
				@Path("id") String userId
		);

		// Update a user's preferences
		@PUT("/v1/users/{id}/prefs")
		void updatePreferences(
				@Path("id") String userId,
				@Body UserPreferences prefs,
				RestCallback<UserPreferences> callback
		);

		// Change the user's measurement system
		@PATCH("/v1/users/{id}/prefs")
		void updateMeasurementSystem(
				@Path("id") String userId,
				@Body MeasurementSystemPreferences prefs,
				RestCallback<UserPreferences> callback
		);

		/**
		 * Asynchronous form of the sort-order PATCH; same route and body as updateSortOrderSync.
		 */
		@PATCH("/v1/users/{id}/prefs")
		void updateSortOrder(
				@Path("id") String userId,
				@Body SortOrder prefs,
				RestCallback<UserPreferences> callback
		);

		// Update a user's preferences
		@PUT("/v1/users/{id}/prefs")
		UserPreferences updatePreferencesSync(
				@Path("id") String userId,
				@Body UserPreferences prefs
		);

		// Update a user's sort order
		@PATCH("/v1/users/{id}/prefs")
		UserPreferences updateSortOrderSync(
				@Path("id") String userId,
				@Body SortOrder prefs
		);

		// Resend a user's email verification
		@POST("/v1/users/{id}/resendEmailVerification")
		void resendEmailVerification(
				@Path("id") String userId,
				@Body NoContent empty,
				RestCallback<NoContent> callback
		);
	}

    /**
     * Public so callers can fill it before passing it to update.
     */
    public static class UpdateBody {
        public String fullName;
        public String userName;
        public String location;
        public String email;
    }

	/**
	 * Single-field body, so the PATCH sends only the measurement system.
	 */
	public static class MeasurementSystemPreferences {
		public String measurementSystem;
	}

	/**
	 * Single-field body for the sort-order PATCH requests.
	 */
	public static class SortOrder {
		public String sortOrder;
	}
}
