/*
 * Hosts the dashboard, showing a grid fragment in landscape or a paged portrait container in
 * portrait, and turns launch extras and a deep-link URI into follow-up screens. onCreate reads the
 * launch bundle once: a parcelled metric opens its detail screen, flags show IFTTT or Zapier
 * dialogs, and a subsequentActionUri becomes a metric, user or channel fetch chosen by its host.
 * The Otto @Subscribe handlers open detail screens or show toasts. goToPage is seeded from extras,
 * overridden by saved state, updated by grid page events, and handed to a newly built portrait
 * container.
 */
package com.tordalor.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.Channels;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.DashboardGridDidChangePage;
import com.tordalor.events.DidFetchChannel;
import com.tordalor.events.DidFetchMetric;
import com.tordalor.events.DidFetchUser;
import com.tordalor.events.ShowServerAlertError;
import com.tordalor.fragments.DashboardAllMetricsGrid;
import com.tordalor.fragments.DashboardPortraitContainer;
import com.tordalor.fragments.IFTTTInstructions;
import com.tordalor.fragments.SocialSignOut;
import com.tordalor.fragments.ZapierInstructions;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.SyncableAppSettings;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class DashboardActivity extends BaseActionBarActivity {

    // ------------ CONSTS -----------
    private static final String TAG = "DashboardActivity";
    /**
     * Fragment tags that double as lookup keys: the embed methods look up an existing fragment by
     * tag before creating one, and onPause hides both.
     */
    public static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";
    /**
     * Saved-state key for goToPage.
     */
    private static final String CURRENT_PAGE = "current_page";
    /**
     * Page index for the portrait container; stays 0 when neither the launch extras nor saved
     * state carry one.
     */
    private int goToPage = 0;
    private Metrics mMetricClient;
    private User mUserClient;
    private Channels mChannelClient;
    /**
     * Deep-link target parsed from launch extras; stays null on recreation or when absent, and
     * then proceedToRequestedAction does nothing.
     */
    private Uri mRequestedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each client is built on the application context rather than this activity.
        mMetricClient = new Metrics(getApplicationContext());
        mUserClient = new User(getApplicationContext());
        mChannelClient = new Channels(getApplicationContext());


        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("page")) {
            goToPage = bundle.getInt("page");
        }

        // Saved state wins over the launch extra, so after rotation the dashboard returns to the
        // last page the grid reported, not the page it was launched with.
        if (null != savedInstanceState && savedInstanceState.containsKey(CURRENT_PAGE)) {
            goToPage = savedInstanceState.getInt(CURRENT_PAGE);
        }


        // A recreated activity has already acted on the extras it was launched with.
        Bundle launchExtras = (null == savedInstanceState) ? bundle : null;

        if(launchExtras != null) {
            // The metric detail screen is started before this activity's own layout is set, so it
            // opens on top of the dashboard.
            if(bundle.containsKey("metric")) {
                Metric metric = bundle.getParcelable("metric");
                Intent intent = new Intent(this.getApplicationContext(), DisplayMetricDetailsActivity.class);
                intent.putExtra("metric", metric);
                intent.putExtra("forcePortait", true);
                startActivity(intent);
            }

            if(bundle.containsKey("subsequentActionUri")) {
                String subsequentActionUri = bundle.getString("subsequentActionUri");
                mRequestedUri = Uri.parse(subsequentActionUri);

            }
        }

        setContentView(R.layout.activity_dashboard_container);
        // launch any task which manages the server chooser.
        ChannelManager.instance().refreshServerChooserChannels();

        // anything we need to display??
        displayIFTTTInstructions(launchExtras);
        displayZapierInstructions(launchExtras);
        // The user fetch that promptForEmailAndAvatar may start carries the completeProfilePrompt
        // tag, which onDidFetchUser matches to tell it apart from a deep-link user fetch.
        proceedToRequestedAction();
        promptForEmailAndAvatar();
    }

    /**
     * Timestamp 0 means first run: the activation time is recorded and the method returns without
     * fetching, and a negative stored value also returns. Otherwise the profile is fetched only
     * once at least two whole hours have passed and the prompt flag is still unset.
     */
    private void promptForEmailAndAvatar() {
        DateTime when = null;
        long activatedAtTS = Settings.appActivatedAt();
        boolean hasShownUiAlready = Settings.hasShownProfilePrompt();
        if(activatedAtTS == 0) {
            Log.i(TAG, "taco: Set app activated at now!");
            Settings.setAppActivatedAtNow();
        } else if (activatedAtTS > 0) {
            when = new DateTime(activatedAtTS);
            Log.i(TAG, "taco: app already activated on: " + activatedAtTS);
        }

        if(null == when) {
            return;
        } else {
            DateTime now = DateTime.now();
            // hoursBetween(now, when) counts whole hours back to the earlier activation time, so
            // it is negative and Math.abs drops the sign. Example: 90 minutes ago gives -1, no
            // fetch; 2 hours 10 minutes ago gives -2, fetch.
            Hours numOfHoursAgoSinceFirstActivate = Hours.hoursBetween(now, when);
            int numHours = numOfHoursAgoSinceFirstActivate.getHours();
            if(Math.abs(numHours) > 1 && !hasShownUiAlready) {
                fetchProfileForPromptDetermination();
            }
        }
    }

    private void fetchProfileForPromptDetermination() {
        String userId = Settings.getUserId();
        // The tag is what onDidFetchUser checks to route the result to the profile prompt instead
        // of the profile screen.
        mUserClient.fetch(userId, "completeProfilePrompt");
    }

    private void proceedToRequestedAction() {

        if(null != mRequestedUri) {
            Log.i(TAG, "Requested URI: " + mRequestedUri.toString());
            String host = mRequestedUri.getHost();
            String resourceId = mRequestedUri.getPath();

            // strip the slash off the beginning of this.
            if(null != resourceId && resourceId.startsWith("/")) {
                resourceId = resourceId.substring(1, resourceId.length());
            }

            if(null != host) {
                if("metric".equals(host)) {
                    mMetricClient.fetch(resourceId, true);

                } else if("user".equals(host)) {
                    mUserClient.fetch(resourceId);

                } else if("channel".equals(host)) {
                    mChannelClient.fetchChannel(resourceId);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        Log.i(TAG, "persisting page: " + goToPage);
        // onCreate reads this value back in preference to the launch extra.
        outBundle.putInt(CURRENT_PAGE, goToPage);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The layout is chosen on every resume rather than once in onCreate, because onPause hides
        // both fragments and this is where the one for the current orientation is shown again or
        // created.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            embedLandscape();

        } else {
            embedPortrait();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both tags are tried since either may be present; hideFragmentByTag skips a tag with no
        // fragment.
        hideFragmentByTag(PORTRAIT);
        hideFragmentByTag(LANDSCAPE);
    }


    // ######################################
    // ############# EMBED LAYOUT ##########
    // ######################################
    private void embedLandscape() {
        // The grid is created only when no fragment holds the landscape tag; replace removes
        // whatever occupies the container, such as the portrait container after a rotation. An
        // existing grid hidden by onPause is shown again, and a visible one is left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LANDSCAPE);

        if (null == fragment) {
            // Without a back stack entry, Back leaves the activity instead of undoing the swap.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dashboard_fragment_content, new DashboardAllMetricsGrid(), LANDSCAPE)
                    .disallowAddToBackStack()
                    .commit();
        } else if (fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commit();
        }
    }

    /**
     * Called only with launch extras, so the dialog is not shown again when the activity is
     * recreated; a null bundle or missing key means no dialog.
     */
    private void displayIFTTTInstructions(Bundle bundle) {
        boolean display = false;
        if(null != bundle) {
            if(bundle.containsKey("displayIFTTTInstructions")) {
                display = bundle.getBoolean("displayIFTTTInstructions", false);

            }

            if(display) {
                FragmentManager fm = getSupportFragmentManager();
                IFTTTInstructions instructionsDialog = IFTTTInstructions.newInstance();
                instructionsDialog.show(fm, "ifttt");
            }
        }
    }

    /**
     * Same rule as displayIFTTTInstructions, for the Zapier flag and the "zapier" dialog tag.
     */
    private void displayZapierInstructions(Bundle bundle) {
        boolean display = false;
        if(null != bundle) {
            if(bundle.containsKey("displayZapierInstructions")) {
                display = bundle.getBoolean("displayZapierInstructions", false);

            }

            if(display) {
                FragmentManager fm = getSupportFragmentManager();
                ZapierInstructions instructionsDialog = ZapierInstructions.newInstance();
                instructionsDialog.show(fm, "zapier");
            }
        }

    }

    private void embedPortrait() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PORTRAIT);

        if (null == fragment) {
            // Only the portrait container takes goToPage, and only when it is built here, so a
            // fragment that already exists keeps its own page.
            fragment = DashboardPortraitContainer.newInstance(goToPage);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dashboard_fragment_content, fragment, PORTRAIT)
                    .disallowAddToBackStack()
                    .commit();

        } else if (fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commit();
        }
    }

    /**
     * Helper to hide a Fragment of the FragmentManager with a given tag.
     */
    private void hideFragmentByTag(String tag) {
        // commitAllowingStateLoss lets the hide go through even when it runs after instance state
        // was saved; onPostResume shows or recreates the fragment anyway.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (null != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
        }
    }


    // ---------- EVENT BUS RECEIVERS -------------
    @Subscribe
    public void onDidSocialSignOut(SocialSignOut.DidSocialSignOut signOutData) {
        Log.i(TAG, "onDidSocialSignOut");
        // Session state is torn down in order: app settings first, then the two singleton stores,
        // which are set up again just below before the login screen opens.
        Settings.shutdown();
        SyncableAppSettings.instance().reallyShutdown();
        SubscriptionDataSource.instance().reallyShutdown();
        // Empty stores, back on the bus, for whoever signs in next in this process.
        SyncableAppSettings.initialize(getApplicationContext());
        SubscriptionDataSource.initialize(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        //clear the activity stack so the intent becomes the top of the stack
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish removes the dashboard, so Back from the login screen does not return to it.
        finish();

    }

    @Subscribe
    public void onShowServerAlertError(ShowServerAlertError err) {
        Log.i(TAG, "onShowServerAlertError");
        // The modal alert uses this activity as its window context and the event's error as its
        // content.
        AlertDialog dialog = AlertUtil.createModalAlert(this, err.error);
        dialog.show();
    }

    /**
     * The dashboard grid moved to another page; remember it.
     */
    @Subscribe
    public void onDashboardGridDidChangePage(DashboardGridDidChangePage event) {
        Log.i(TAG, "onDashboardGridDidChangePage:page = " + event.page);
        // Only the field changes; the value reaches the portrait container through
        // onSaveInstanceState and the next newInstance call.
        goToPage = event.page;
    }

    @Subscribe
    public void onDidFetchMetric(DidFetchMetric event) {
        Log.i(TAG, "onDidFetchMetric");

        // Error and metric are checked separately, so an event carrying both shows the toast and
        // still opens the detail screen.
        if(null != event.error) {
            Toast.makeText(getApplicationContext()
                    , "Sorry, that number no longer exists. Maybe the owner deleted it."
                    , Toast.LENGTH_LONG).show();

        }
        if(null != event.metric) {
            FlurryAgent.logEvent("nmrs url: load metric");
            Intent intent = new Intent(this.getApplicationContext(), DisplayMetricDetailsActivity.class);
            intent.putExtra("metric", event.metric);
            startActivity(intent);
        }

    }

    @Subscribe
    public void onDidFetchUser(DidFetchUser event) {
        Log.i(TAG, "onDidFetchUser");
        // A tagged fetch is the background profile-prompt check, so its failure stays silent; only
        // an untagged fetch, as from a deep link, shows the toast.
        if(null != event.error && null == event.requestTag) {
            Toast.makeText(getApplicationContext()
                    , "Sorry, that User could not be found."
                    , Toast.LENGTH_LONG).show();

        }
        if(null != event.user) {
            // Only untagged fetches open the profile screen; a tagged result goes on to the prompt
            // test below.
            if(null == event.requestTag) {
                FlurryAgent.logEvent("nmrs url: load user");
                Intent intent = new Intent(this.getApplicationContext(), UserProfileViewActivity.class);
                intent.putExtra("user", event.user);
                startActivity(intent);
            }

            String myUserId = Settings.getUserId();
            String theirUserId = event.user.id;

            // The prompt opens only for the signed-in user's own record and only when the photo
            // URL or email is blank. Example: email set but photoURL empty gives hasAvatar false,
            // so CompleteProfileActivity starts.
            if("completeProfilePrompt".equals(event.requestTag) && myUserId.equals(theirUserId)) {
                boolean hasAvatar = !TextUtil.isBlank(event.user.photoURL);
                boolean hasEmail = !TextUtil.isBlank(event.user.email);
                if(!hasAvatar || !hasEmail) {
                    Intent intent = new Intent(this.getApplicationContext(), CompleteProfileActivity.class);
                    intent.putExtra("user", event.user);
                    startActivity(intent);
                }

            }

        }
    }

    @Subscribe
    public void onDidFetchChannel(DidFetchChannel event) {
        // Unlike user fetches, no request tag is checked, so any channel event with an error shows
        // this toast.
        if(null != event.error) {
            Toast.makeText(getApplicationContext()
                    , "Sorry, that Channel could not be found."
                    , Toast.LENGTH_LONG).show();

        }
        if(null != event.channel) {
            FlurryAgent.logEvent("nmrs url: load channel");
            Intent intent = new Intent(this.getApplicationContext(), ChannelDetailViewActivity.class);
            intent.putExtra("channel", event.channel);
            startActivity(intent);
        }

    }
}
