/*
 * Shows the details of one metric that arrives as the "metric" intent extra, and handles share and
 * unfollow requests for it. The lifecycle order matters. onResume builds a fresh
 * MetricEventsManager. onPostResume finds or adds a tagged MetricDetailData fragment, copies its
 * saved event paging state into the manager, and adds the portrait or landscape fragment. onPause
 * copies that state back, shuts the manager down, and removes both display fragments. Results from
 * child activities can replace the metric, evict its cached photo, and update notification
 * settings. Methods marked @Subscribe take Otto events to share on Facebook or Twitter, or to
 * close when the metric is unfollowed.
 */
package com.tordalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.events.DidUnfollowMetric;
import com.tordalor.events.ShareMetricFacebook;
import com.tordalor.events.ShareMetricTwitter;
import com.tordalor.fragments.ChartMetricDetailLandscape;
import com.tordalor.fragments.DateMetricDetailLandscape;
import com.tordalor.fragments.MetricDetailData;
import com.tordalor.fragments.MetricDetailPortraitContainer;
import com.tordalor.managers.MetricEventsManager;
import com.tordalor.util.PicassoUtil;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class DisplayMetricDetailsActivity extends BaseActionBarActivity {
    private static final String TAG = "DetailParent";

    /**
     * Tag used to look up the same MetricDetailData in onPostResume, so a new one is added only
     * when none is found.
     */
    private static final String DATA_FRAGMENT_TAG = "dataFragment";
    /**
     * onPause removes the fragments under both orientation tags, so every resume builds a new one
     * for the current orientation.
     */
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";

    /**
     * Stays null if the extras lack "metric". onActivityResult can replace it with a returned
     * metric.
     */
    private Metric mMetric = null;
    private boolean mAllowAvatarTap = true;
    /**
     * Page index from the "page" extra, 0 when absent, handed out by getPageForMetricAdd.
     */
    private int mAddToPage = 0;
    /**
     * When true, onPostResume embeds the portrait fragment even in landscape.
     */
    private boolean mForcePortrait;

    /**
     * Built in onResume and set to null in onPause, so getEventsManager returns null while the
     * activity is paused.
     */
    private MetricEventsManager mEventsManager;
    /**
     * Assigned only in onPostResume. onPause dereferences it, so it relies on onPostResume having
     * run first.
     */
    private MetricDetailData mDataFragment;

    // Facebook Sharing
    private ShareDialog mFacebookShareDialog;
    /**
     * onActivityResult forwards every result here so the share dialog's callback can fire.
     */
    private CallbackManager mFacebookCallbackManager;
    /**
     * Only logs the outcome. It is registered with each new share dialog.
     */
    private FacebookCallback<Sharer.Result> mFacebookShareResult;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metric_detail);

        // Must exist before any share event arrives, because onShareMetricFacebook registers
        // against it.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // Facebook Share callback
        mFacebookShareResult = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.i(TAG, "Facebook Share: User cancelled");
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(TAG, "Facebook Share: Success!");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i(TAG, "Facebook Share Error: " + error.getMessage());
            }
        };

        // Missing keys keep the defaults: metric null, avatar tap allowed, page 0, no forced
        // portrait.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("metric")) {
                mMetric = extras.getParcelable("metric");
                Log.i(TAG, mMetric.toString());

                // init runs after unparceling here and again in onActivityResult, so both paths
                // leave the metric in the same state.
                mMetric.init();
            }

            if (extras.containsKey("allowAvatarTap")) {
                mAllowAvatarTap = extras.getBoolean("allowAvatarTap");
            }

            if (extras.containsKey("forcePortait")) {
                mForcePortrait = extras.getBoolean("forcePortait");
                // Removed from the activity's intent so later reads of getIntent() no longer carry
                // the flag.
                getIntent().removeExtra("forcePortait");
            }

            if (extras.containsKey("page")) {
                mAddToPage = extras.getInt("page");
            }
        }

        // Without a metric nothing can be shown, so the user gets a toast and the activity ends.
        if (mMetric == null) {
            Toast.makeText(this, "No Number to view.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Public so hosted fragments can read the page index.
     */
    public int getPageForMetricAdd() {
        return mAddToPage;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Keep the saved state bundle from being empty
        outState.putString("nonEmptyStateKey", "nonEmptyStateValue");

        super.onSaveInstanceState(outState);
    }

    // Pick up changes returned by child activities
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set when a returned metric or a new photo means the image cached under photoURL may be
        // stale.
        boolean shouldInvalidatePhotoURL = false;
        // Only OK results are read here. Results with any code still reach the Facebook manager
        // below.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.containsKey("metric")) {
                    Metric returnedMetric = extras.getParcelable("metric");
                    // The current owner is copied onto the returned metric before it replaces
                    // mMetric, so the owner carries over.
                    returnedMetric.owner = mMetric.owner;
                    mMetric = returnedMetric;
                    mMetric.init();

                    shouldInvalidatePhotoURL = true;
                }

                // A photo was taken or picked
                if (extras.containsKey("photoPath")) {
                    Log.i(TAG, "caller: came from camera / picker");
                    shouldInvalidatePhotoURL = true;
                }

                // A new metric or a new photo may leave the same photoURL pointing at a changed
                // image. Evicting it makes Picasso fetch the image again instead of showing the
                // cached copy. A number shown with a stock photo has no photoURL to evict.
                if (shouldInvalidatePhotoURL && mMetric.photoURL != null) {
                    Log.i(TAG, "Picasso: invalidating photoURL = " + mMetric.photoURL);
                    PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext())
                        .invalidate(mMetric.photoURL);
                }

                // Notification settings from subscription updates
                if (extras.containsKey("notificationSettings")) {
                    // Only the notification settings are taken from the subscription. The rest of
                    // mMetric is left as is.
                    UserSubscription subscription = extras.getParcelable("notificationSettings");

                    // Update data
                    mMetric.notificationSettings = subscription.notificationSettings();
                }

            }
        }

        // Facebook
        if (mFacebookCallbackManager != null) {
            // Sits outside the RESULT_OK check, so Facebook also sees cancelled or failed results.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Before leaving the activity, persist data and shut down the event manager
    @Override
    public void onPause() {
        super.onPause();

        // Save events state into the data fragment
        mDataFragment.oldestEventFetched = mEventsManager.oldestEventFetched();
        mDataFragment.oldestEventInCollection = mEventsManager.oldestEventInCollection();
        mDataFragment.valueUpdateEvents = mEventsManager.valueUpdateEvents();

        mEventsManager.shutdown();
        mEventsManager = null;

        // Removing a tag that has no fragment only logs. After both removals onPostResume always
        // adds a new fragment.
        removeFragmentByTag(LANDSCAPE);
        removeFragmentByTag(PORTRAIT);
    }

    // Re-enter the activity, begin listening for new data
    @Override
    public void onResume() {
        super.onResume();

        // Built from the current mMetric, so a metric replaced in onActivityResult is the one that
        // gets listened to.
        mEventsManager = new MetricEventsManager(getApplicationContext(), mMetric);
    }

    // Restore events state and embed the fragment for the current orientation
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Reinitialize the persisted data, if it exists
        mDataFragment = (MetricDetailData) getSupportFragmentManager()
                .findFragmentByTag(DATA_FRAGMENT_TAG);
        if (mDataFragment == null) {
            mDataFragment = new MetricDetailData();
            getSupportFragmentManager().beginTransaction()
                    .add(mDataFragment, DATA_FRAGMENT_TAG).commit();
        }

        // Depends on onResume having already created mEventsManager.
        mEventsManager.setOldestEventFetched(mDataFragment.oldestEventFetched);
        mEventsManager.setOldestEventInCollection(mDataFragment.oldestEventInCollection);
        mEventsManager.setValueUpdateEvents(mDataFragment.valueUpdateEvents);

        Configuration conf = getResources().getConfiguration();
        // Example: a landscape device with forcePortrait true gets portrait. Any orientation other
        // than landscape also gets portrait.
        if (mForcePortrait || conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            embedPortrait();
        } else {
            embedLandscape();
        }
    }

    /*
     * Fragment and datasource delegates
     */
    public MetricEventsManager getEventsManager() {
        return mEventsManager;
    }

    private void embedPortrait() {
        // Portrait
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PORTRAIT);
        if (fragment == null) {
            fragment = MetricDetailPortraitContainer.newInstance(mMetric, mAllowAvatarTap);
            // commitAllowingStateLoss lets the add go through even after the state has been saved.
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, fragment, PORTRAIT).disallowAddToBackStack()
                .commitAllowingStateLoss();
        } else if (fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    private void embedLandscape() {
        // Landscape
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LANDSCAPE);
        if (fragment == null) {
            // Date-valued metrics get the date layout. Every other value type gets the chart
            // layout.
            if (mMetric.metricValue.valueType == MetricValue.ValueType.DATE) {
                fragment = DateMetricDetailLandscape.newInstance(mMetric);
            } else {
                fragment = ChartMetricDetailLandscape.newInstance(mMetric);
            }

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, fragment, LANDSCAPE).disallowAddToBackStack()
                .commitAllowingStateLoss();
        } else if (fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    private void removeFragmentByTag(String tag) {
        Log.i(TAG, "fragment: removing " + tag);
        // Looked up by tag, so a call for a tag that is not present does nothing after logging.
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    private void hideFragmentByTag(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            Log.i(TAG, "fragment: hiding" + tag);
            getSupportFragmentManager().beginTransaction().hide(f).commit();
        }
     }

    /*
     * Otto event subscriptions
     */
    @Subscribe
    public void onShareMetricFacebook(final ShareMetricFacebook event) {
        Log.i(TAG, "onShareMetricFacebook");
        Log.i(TAG, String.format("Sharing %s with %s: ", event.metric.label, event.shareString));

        // When the Facebook app or SDK cannot show a link share dialog, only the sign-in toast
        // appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Sharing on Facebook
            FlurryAgent.logEvent("share type: facebook");

            // A new dialog is made for each share, tied to the activity-wide callback manager so
            // onActivityResult delivers its result.
            mFacebookShareDialog = new ShareDialog(this);
            mFacebookShareDialog.registerCallback(mFacebookCallbackManager, mFacebookShareResult);

            // The metric label becomes the title and the event's share string the description.
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(event.metric.label)
                    .setContentDescription(event.shareString);

            // The shared link ends with the metric's base-36 form from toBase36.
            String url = String.format("http://n.metrics-share.example/m/%s",
                    event.metric.toBase36());
            builder.setContentUrl(Uri.parse(url));

            mFacebookShareDialog.show(builder.build());
        } else {
            // Share dialog was unable to show
            Toast.makeText(getApplicationContext(),
                    "Uh-oh! Doesn't look like you are signed into Facebook. Try signing out of Numerous and back in.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onShareMetricTwitter(final ShareMetricTwitter event) {
        Log.i(TAG, "onShareMetricTwitter");
        Log.i(TAG, String.format("Sharing %s with %s: ", event.metric.label, event.shareString));

        // Sharing on Twitter
        // Check auth, then create new TweetComposer and Show.  Use passed in photoFile
        // if available.

        String[] auths = Settings.getTwitterAuth();
        // The stored auth must have exactly two entries: index 0 goes in as the token, index 1 as
        // the secret. Anything else, including null, shows the toast.
        if (auths != null && auths.length == 2) {
            TwitterAuthToken authToken = new TwitterAuthToken(auths[0], auths[1]);
            // The session is built from the token alone, with user id -1 and an empty user name,
            // and made active before composing.
            TwitterSession session = new TwitterSession(authToken, -1L, "");
            Twitter.getSessionManager().setActiveSession(session);

            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(event.shareString);

            // Add image
            if (event.photoFile != null) {
                builder.image(Uri.fromFile(event.photoFile));
            }

            builder.show();
        } else {
            // No twitter auth or unable to share
            Toast.makeText(getApplicationContext(),
                    "Uh-oh! Doesn't look like you are signed into Twitter. Try signing out of Numerous and back in.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any unfollow event ends the activity. Its contents are not checked against mMetric.
     */
    @Subscribe
    public void onDidUnfollowMetric(final DidUnfollowMetric event) {
        // This metric has been unfollowed, close activity
        finish();
    }

}
