/*
 * Wraps the social sign-in endpoints of the REST API: creating a Twitter followers metric,
 * checking whether a user name is available, checking whether a Facebook, Twitter or Google
 * account already has a user, and signing in with one of those tokens. The constructor builds a
 * Retrofit proxy of the nested SocialAuthSpecification from the shared adapter. Each public method
 * fills a private body class and sends its request asynchronously. It reports back only by posting
 * an event on the bus from BusProvider, so callers get no return value and must subscribe to the
 * matching Did... event instead. Sign-in failures are only logged and post no event.
 */
package com.tordalor.api.clients;

import android.content.Context;
import android.util.Log;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.Metric;
import com.tordalor.api.responses.SignIn;
import com.tordalor.api.responses.UserExists;
import com.tordalor.api.responses.ValidateUserName;
import com.tordalor.api.session.SocialAuthSession;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateTwitterFollowersMetric;
import com.tordalor.events.DidFailUserExists;
import com.tordalor.events.DidSignIn;
import com.tordalor.events.DidUserExists;
import com.tordalor.events.DidValidateUserName;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class SocialAuth {

    private static final String TAG = "SocialAuth";

    private NumerousApplication mApplicationContext;
    /**
     * Retrofit-generated implementation of SocialAuthSpecification; every request in this class
     * goes through it.
     */
    private SocialAuthSpecification mClient;

    /**
     * The Context must be the NumerousApplication instance itself, or the cast throws
     * ClassCastException; it is used only to get the shared RestAdapter that creates the endpoint
     * proxy.
     */
    public SocialAuth(Context appContext) {
        mApplicationContext = (NumerousApplication) appContext;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(SocialAuthSpecification.class);
    }

    /**
     * Issues a GET on the Twitter followers route and reports the outcome in a
     * DidCreateTwitterFollowersMetric event, with the metric on success and a wrapped error on
     * failure.
     */
    public void createTwitterMetric() {
        RestCallback<Metric> callback = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                BusProvider.getInstance().post(new DidCreateTwitterFollowersMetric(metric, null));
            }

            @Override
            public void failure(RestError error) {
                // The message is logged only when present, since the error may carry none; the
                // event is posted either way.
                if(error.message != null) Log.i(TAG, error.message);
                BusProvider.getInstance().post(new DidCreateTwitterFollowersMetric(null, new NumerousError(error)));
            }
        };

        mClient.createTwitterMetric(callback);
    }


    /**
     * Sends userName as the u query parameter; the answer arrives as a DidValidateUserName event.
     */
    public void validateUserName(String userName) {
        RestCallback<ValidateUserName> callback = new RestCallback<ValidateUserName>() {
            @Override
            public void success(ValidateUserName result, Response response) {
                BusProvider.getInstance().post(new DidValidateUserName(result, null));
            }

            @Override
            public void failure(RestError error) {
                // Unlike the other failures in this class, this one hands subscribers the raw
                // message string rather than a NumerousError, and that string may be null.
                BusProvider.getInstance().post(new DidValidateUserName(null, error.message));
            }
        };

        mClient.validateUserName(userName, callback);
    }


    /*
     * Check to see if a user already exists with this facebook access token
     */
    public void facebookUserExists(SocialAuthSession.ServiceAccessToken token) {
        // Plain Retrofit Callback is used here, so failures arrive as RetrofitError; its detail is
        // dropped and only the service name is reported.
        Callback<UserExists> callback = new Callback<UserExists>() {
            @Override
            public void success(UserExists userExists, Response response) {
                BusProvider.getInstance().post(new DidUserExists(userExists));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The literal service name lets a DidFailUserExists subscriber tell which of the
                // three exists checks failed; the Twitter and Google checks use "twitter" and
                // "googleplus".
                BusProvider.getInstance().post(new DidFailUserExists("facebook"));
            }
        };

        // Only the service's access token is sent; the adapter's converter turns this object into
        // the POST body.
        UserExistsBody body = new UserExistsBody();
        body.token = token.token;

        mClient.facebookUserExists(body, callback);
    }


    /*
     * Check to see if a user already exists with this twitter access token
     */
    public void twitterUserExists(SocialAuthSession.ServiceAccessToken token) {
        Callback<UserExists> callback = new Callback<UserExists>() {
            @Override
            public void success(UserExists appUserExists, Response response) {
                BusProvider.getInstance().post(new DidUserExists(appUserExists));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                BusProvider.getInstance().post(new DidFailUserExists("twitter"));
            }
        };

        // Both the token and its secret from the ServiceAccessToken are sent, as the oauth_token
        // and oauth_token_secret fields.
        TwitterUserExistsBody body = new TwitterUserExistsBody();
        body.oauth_token = token.token;
        body.oauth_token_secret = token.secret;

        mClient.twitterUserExists(body, callback);
    }


    /*
     * Sign in to Numerous with this Facebook access token
     */
    public void signInFacebook(SocialAuthSession.ServiceAccessToken token, String userName, String linkingAPIKey) {
        // linkingAPIKey is copied even when null, which leaves apiKey null, the same result the
        // null checks in the Twitter and Google variants give.
        SignInBody body = new SignInBody();
        body.token = token.token;
        body.userName = userName;
        body.apiKey = linkingAPIKey;

        Callback<SignIn> callback = new Callback<SignIn>() {
            @Override
            public void success(SignIn appUserSignedIn, Response response) {
                // The action type is always CREATE for Facebook, whereas the Twitter and Google
                // variants forward the caller's actionType.
                BusProvider.getInstance().post(new DidSignIn(appUserSignedIn, SocialAuthSession.ActionType.CREATE));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failures are only logged; no event is posted, so a subscriber waiting for
                // DidSignIn receives nothing on this path.
                Log.i(TAG, retrofitError.getMessage());
            }
        };

        mClient.signInFacebook(body, callback);
    }


    /*
     * Sign in to Numerous with this Twitter access token
     */
    public void signInTwitter(SocialAuthSession.ServiceAccessToken token, String userName, String linkingAPIKey, final SocialAuthSession.ActionType actionType) {
        // Same flow as signInFacebook but with the Twitter token pair; actionType is final so the
        // anonymous callback can capture it and forward it in DidSignIn.
        TwitterSignInBody body = new TwitterSignInBody();
        body.oauth_token = token.token;
        body.oauth_token_secret = token.secret;
        body.userName = userName;

        if(linkingAPIKey != null) {
            body.apiKey = linkingAPIKey;
        }

        Callback<SignIn> callback = new Callback<SignIn>() {
            @Override
            public void success(SignIn appUserSignedIn, Response response) {
                BusProvider.getInstance().post(new DidSignIn(appUserSignedIn, actionType));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i(TAG, retrofitError.getMessage());
            }
        };

        mClient.signInTwitter(body, callback);
    }


    /*
     * Sign in to Numerous with this Google access token
     */
    public void signInGooglePlus(SocialAuthSession.ServiceAccessToken token, String userName, String linkingAPIKey, final SocialAuthSession.ActionType actionType) {
        // Google sign-in reuses the single-token SignInBody shape that Facebook uses and differs
        // only in the /g route and the forwarded actionType.
        SignInBody body = new SignInBody();
        body.token = token.token;
        body.userName = userName;

        if(linkingAPIKey != null) {
            body.apiKey = linkingAPIKey;
        }

        Callback<SignIn> callback = new Callback<SignIn>() {
            @Override
            public void success(SignIn appUserSignedIn, Response response) {
                BusProvider.getInstance().post(new DidSignIn(appUserSignedIn, actionType));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i(TAG, retrofitError.getMessage());
            }
        };

        mClient.signInGooglePlus(body, callback);
    }


    /*
     * Check to see if a user already exists with this google access token
     */
    public void googlePlusUserExists(SocialAuthSession.ServiceAccessToken token) {
        Callback<UserExists> callback = new Callback<UserExists>() {
            @Override
            public void success(UserExists userExists, Response response) {
                BusProvider.getInstance().post(new DidUserExists(userExists));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                BusProvider.getInstance().post(new DidFailUserExists("googleplus"));
            }
        };

        // The Google exists check shares UserExistsBody with Facebook; only the route and the
        // failure tag differ.
        UserExistsBody body = new UserExistsBody();
        body.token = token.token;

        mClient.googlePlusUserExists(body, callback);
    }


    /*
     * Retrofit (REST Client) Interface
     */
    interface SocialAuthSpecification {
        // Twitter Followers Metric
        @GET("/v1/metrics/twitter/followers")
        void createTwitterMetric(
                RestCallback<Metric> callback
        );

        /**
         * Checks whether a user name is available
         */
        @GET("/v1/userNameAvailable")
        void validateUserName(
                @Query("u") String u,
                RestCallback<ValidateUserName> callback
        );

        // Check if a Facebook user already exists (for social sign in)
        @POST("/v1/users/exists/fb")
        void facebookUserExists(
                @Body UserExistsBody body,
                Callback<UserExists> userExists
        );

        // Check if a Twitter user already exists (for social sign in)
        @POST("/v1/users/exists/tw")
        void twitterUserExists(
                @Body TwitterUserExistsBody body,
                Callback<UserExists> userExists
        );

        // Sign in with a Facebook access token
        @POST("/v1/users/signin/fb")
        void signInFacebook(
                @Body SignInBody signInBody,
                Callback<SignIn> signIn
        );

        // Sign in with a Twitter access token
        @POST("/v1/users/signin/tw")
        void signInTwitter(
                @Body TwitterSignInBody signInBody,
                Callback<SignIn> signIn
        );

        // Sign in with a Google access token
        @POST("/v1/users/signin/g")
        void signInGooglePlus(
                @Body SignInBody signInBody,
                Callback<SignIn> signIn
        );

        // Check if a Google user already exists (for social sign in)
        @POST("/v1/users/exists/g")
        void googlePlusUserExists(
                @Body UserExistsBody body,
                Callback<UserExists> userExists
        );

    }

    /**
     * Body for the Facebook and Google exists checks; it carries nothing but the access token.
     */
    private static class UserExistsBody {
        public String token;
    }

    /**
     * Body for the Twitter exists check, carrying the OAuth token and its secret.
     */
    private static class TwitterUserExistsBody {
        public String oauth_token;
        public String oauth_token_secret;
    }

    /**
     * Sign-in body for Facebook and Google; apiKey holds linkingAPIKey and stays null when none is
     * given.
     */
    private static class SignInBody {
        public String token;
        public String userName;
        public String apiKey;
    }

    /**
     * Twitter sign-in body: the token pair plus the user name and the optional linking key.
     */
    private static class TwitterSignInBody {
        public String oauth_token;
        public String oauth_token_secret;
        public String userName;
        public String apiKey;
    }
}
