/*
 * Drives the portrait detail screen for one metric. The screen is a list view whose first two rows
 * are headers: first the value, owner, channel and description, then a like, comment and follow
 * row. Below them sit stream items from the host activity's events manager, plus a drawer of
 * actions chosen by the viewer's permissions and the value type. onCreate reads the arguments and
 * resolves channel and permissions; onCreateView builds drawer, headers and adapter in that order;
 * onResume takes the events manager and fetches the stream. Actions start services, API clients or
 * child dialogs, whose outcomes return as Otto bus events to the @Subscribe methods that update
 * mMetric, the header, follow state and adapter.
 */
package com.tordalor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.ChannelDetailViewActivity;
import com.tordalor.activities.DidChooseDateListener;
import com.tordalor.activities.DidChooseMetricValueListener;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.activities.MetricDeveloperInfoActivity;
import com.tordalor.activities.MetricEditBasicInfoActivity;
import com.tordalor.activities.MetricEditMoreInfoURLActivity;
import com.tordalor.activities.MetricEditPrivacyActivity;
import com.tordalor.activities.MetricEditUnitsActivity;
import com.tordalor.activities.MetricFollowersActivity;
import com.tordalor.activities.SubscriptionNotificationsActivity;
import com.tordalor.activities.SubscriptionNotificationsForDateMetricActivity;
import com.tordalor.activities.UserProfileViewActivity;
import com.tordalor.adapters.DrawerItemAdapter;
import com.tordalor.adapters.StreamItemAdapter;
import com.tordalor.api.NumerousError;
import com.tordalor.api.clients.Interaction;
import com.tordalor.api.clients.MetricEvent;
import com.tordalor.api.clients.MetricPermissions;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.ServerUser;
import com.tordalor.api.models.StreamItem;
import com.tordalor.async.UpdateTimerMetricsHandler;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateInteractionOnStream;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DidDeleteEvent;
import com.tordalor.events.DidDeleteInteraction;
import com.tordalor.events.DidFetchChannel;
import com.tordalor.events.DidFetchMetricPermissionForMetricAndUser;
import com.tordalor.events.DidFetchUser;
import com.tordalor.events.DidFollowMetric;
import com.tordalor.events.DidMetricPhotoUpdateFromPush;
import com.tordalor.events.DidMetricValueUpdateFromPush;
import com.tordalor.events.DidStopFollowingMetricId;
import com.tordalor.events.DidUnfollowMetric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.tordalor.events.DidUpdateMetricValue;
import com.tordalor.events.InAppMessageNotification;
import com.tordalor.events.MetricDetailAnimateUpdatedValue;
import com.tordalor.events.MetricValueChange;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.MetricEventsManager;
import com.tordalor.managers.UserManager;
import com.tordalor.services.CreateSingleUserSubscriptionFromMetricId;
import com.tordalor.services.UpdateMetricValue;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.ui.DrawerItem;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.DeviceDimensionsHelper;
import com.tordalor.util.FontUtil;
import com.tordalor.util.MetricDetailCellUtil;
import com.tordalor.util.MetricValueSanitizer;
import com.tordalor.util.NumberFormatUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.grantland.widget.AutofitTextView;

import org.joda.time.DateTime;

/**
 * Implements the date and value chooser callbacks so the child picker dialogs launched here hand
 * their results straight back to this fragment, and OnItemClickListener so it serves as the click
 * listener for the drawer list.
 */
public class MetricDetailPortraitContainer extends BaseFragment implements DidChooseDateListener, DidChooseMetricValueListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DetailPortait";
	/**
	 * Number of header rows added to mListView, used by the row click and long-click listeners to
	 * turn a list position into an adapter index. Being static, it is shared by every instance;
	 * onCreateView resets it to zero before adding the two headers, so it reads 2 afterwards and
	 * list position 3 maps to stream item 1.
	 */
	private static int sListViewHeaderCount = 0;
	private static final String PHOTO_SOURCE_PROMPT_TAG = "photoPrompt";

	private static final String SHARE_SOURCE_PROMPT_TAG = "sharePrompt";

    /**
     * Packs the metric (only when non-null) and the avatar-tap flag into the fragment arguments,
     * which onCreate and onCreateView read back. onCreate dereferences the metric unconditionally,
     * so a caller must pass a non-null metric.
     */
    public static MetricDetailPortraitContainer newInstance(Metric metric,
                                                  boolean allowAvatarTap) {
        MetricDetailPortraitContainer fragment = new MetricDetailPortraitContainer();
        Bundle args = new Bundle();
		if (metric != null) {
			args.putParcelable("metric", metric);
		}
        args.putBoolean("allowAvatarTap", allowAvatarTap);

        fragment.setArguments(args);
        return fragment;
    }

    CircleImageView mAvatar;
    private FrameLayout mParent;
    private TextView mGrower;

    /**
     * Scale animation loaded once in onCreate and replayed on mGrower by animateMetricValue each
     * time a new value should be highlighted.
     */
    private Animation animation;

    CircleImageView mChannelAvatar;
    private FontUtil mFontUtil;
    private Typeface mBold;
    private Channel mChannel;
    private MetricDetailCellUtil mHeaderAppearanceUtil;
    private MetricEventsManager mEventsManager;
    private StreamItemAdapter mStreamItemAdapter;

    private Picasso mPicasso;
    private String mCurrentUserId;

    private boolean mOwnedByUser = false;
    private Interaction mInteractionClient;

    private MetricEvent mEventClient;

    /**
     * Stream item chosen by a long press and awaiting deletion; it is cleared when the user
     * cancels, when the item may not be deleted, and in both delete result handlers.
     */
    private StreamItem mCurrentlySelectedItem = null;

    private boolean mIsFollowing = false;
    /**
     * Guards against requesting further pages while one is in flight: the scroll listener sets it
     * before asking for the next page, requestStreamRefresh then shows a loading toast, and
     * onDidFetchEvents clears it when any fetch result arrives.
     */
    private boolean mIsLoadingMore = false;



    private boolean mAllowAvatarTap = true;
	private boolean mMetricOwnedByChannel = false;
    /**
     * Permission flags: initializePermissions sets all three for the owner,
     * onDidFetchMetricPermissionForMetricAndUser copies them from a fetched permission, and
     * getDrawerItems reads them to decide which edit entries appear.
     */
    private boolean mCanEdit = false;
    private boolean mCanUpdate = false;
    private boolean mCanChangePermissions = false;

	/**
	 * Created only for timer metrics in addNumberDetailsHeader, together with mUpdateTimerHandler;
	 * both stay null otherwise, which is why every use checks them first.
	 */
	private UpdateTimers mUpdateTimerRunnable;



	DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	ListView mDrawerList;

	private List<DrawerItem> mDrawerItems;

	ImageView mMoreInfo;
    TextView mDescription;

	TextView mFollowersCount;

	RelativeLayout mActionView;
	TextView mFollowing;
	private Toolbar mToolbar;
	LinearLayout mUserNameContainer;
    SwipeRefreshLayout mSwipeRefresh;
	TextView mFullName;
	TextView mUserName;
	TextView mChannelName;
	ImageView mHeaderBackground;
	LinearLayout mHeaderView;
	AutofitTextView mPrimaryValue;
	TextView mSecondaryValue;
	TextView mTertiaryValue;
	ListView mListView;
    LinearLayout mFollowersCountContainer;
    LinearLayout mFollowingContainer;
    ImageView mFollowPlus;

    LinearLayout mLikeContainer;
    TextView mLike;
    ProgressBar mLikeSpinner;

    LinearLayout mCommentContainer;
    TextView mComment;
    ProgressBar mCommentSpinner;

    LinearLayout mBottomRow;
    RelativeLayout mEventInfoRow;
    TextView mEventInfoSummaryText;

    private UpdateTimerMetricsHandler mUpdateTimerHandler;


	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRetainInstance(false);
		setHasOptionsMenu(true);

        // The Picasso loader, the interaction and event clients and the signed-in user id are
        // created once here and used by the header, delete, comment and like paths.
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());
        mInteractionClient = new Interaction(getActivity().getApplicationContext());
        mEventClient = new MetricEvent(getActivity().getApplicationContext());
        mCurrentUserId = Settings.getUserId();

        mFontUtil = FontUtil.getInstance(getActivity().getApplicationContext());
        mBold = mFontUtil.getBoldFont();

        // Read the metric from the arguments
        if (getArguments().containsKey("metric")) {
            mMetric = getArguments().getParcelable("metric");
        }

        // Whether tapping the avatar opens the owner's profile
        if (getArguments().containsKey("allowAvatarTap")) {
            mAllowAvatarTap = getArguments().getBoolean("allowAvatarTap");
        }

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.metric_value_update_scale);


        // Do we have a channel association?
        if (!TextUtil.isBlank(mMetric.channelId)) {
            // A cached channel is used at once; otherwise mChannel stays null until
            // onDidFetchChannel stores a fetched channel and redraws the header, so the channel
            // name and avatar are only filled in once it is known.
            mChannel = ChannelManager.instance().channelWithId(mMetric.channelId);
            if (mChannel == null) {
                // there is no channel with that id in our local database, so go get it
                ChannelManager.instance().fetchChannel(mMetric.channelId);
            }
        }

		// Must run after mMetric is read, since it compares the owner id and checks privacy.
		initializePermissions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FlurryAgent.logEvent("metric detail screen");

		View rootView = inflater.inflate(R.layout.activity_metric_detail_portrait, container, false);
		getActivity().setTitle("Numerous");

        // The toolbar becomes the host's support action bar, which requires the host to be a
        // DisplayMetricDetailsActivity; the drawer toggle built in setupNavigationDrawer is
        // attached to this same toolbar.
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        LinearLayout.LayoutParams toolBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toolBarParams.gravity = Gravity.CENTER;
        mToolbar.setLayoutParams(toolBarParams);

        ((DisplayMetricDetailsActivity)getActivity()).setSupportActionBar(mToolbar);

		mDrawerList = (ListView) rootView.findViewById(R.id.navigation_drawer);
		mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

		if (getArguments().containsKey("metric")) {
			mMetric = getArguments().getParcelable("metric");
			mMetric.init();
		}

		if (getArguments().containsKey("allowAvatarTap")) {
			mAllowAvatarTap = getArguments().getBoolean("allowAvatarTap");
		}

        mIsFollowing = SubscriptionDataSource.instance().userIsFollowing(mMetric.id);
        // mOwnedByUser decides between the delete and the stop-following drawer label, so it is
        // computed before setupNavigationDrawer builds the drawer items.
        mOwnedByUser = mMetric.ownerId.equals(Settings.getUserId());

		setupNavigationDrawer();

        // Set up our header
        mListView = (ListView)rootView.findViewById(R.id.list_view);
		mParent = (FrameLayout)rootView.findViewById(R.id.main_content);
		mGrower = (TextView)rootView.findViewById(R.id.grower);
		mGrower.setTypeface(mBold);
        if (mMetric != null) {
            mMetric.init();  // run derived initialization routines
            mIsFollowing = SubscriptionDataSource.instance().userIsFollowing(mMetric.id);
            // Set up our cell appearance utility
            mHeaderAppearanceUtil = new MetricDetailCellUtil(getActivity().getApplicationContext(), mMetric, mPicasso);
            // headers are added to a fresh list view, so start counting from zero
            sListViewHeaderCount = 0;
            // Order matters: the value header is added before the action header, so they occupy
            // list positions 0 and 1, and updateHeaderForMetric runs last because it reads views
            // from both, such as mFollowingContainer and mLikeContainer.
            addNumberDetailsHeader();
            addActionHeader();
            updateHeaderForMetric();

            // Add our stream items
            mStreamItemAdapter = new StreamItemAdapter(getActivity(), mEventsManager, mMetric);
            // The adapter receives mEventsManager as it stands now; onResume takes the manager
            // from the host activity and hands it to the adapter with setEventsManager.
            mListView.setAdapter(mStreamItemAdapter);

            // Add listener for long-press delete events
            mListView.setOnItemLongClickListener(mMetricRowLongClickListener);
            mListView.setOnItemClickListener(mMetricRowClickListener);
            // The scroll listener asks for further pages when the user stops at the bottom of the
            // list.
            mListView.setOnScrollListener(mListScrollListener);

            mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
            mSwipeRefresh.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2, R.color.pull_to_refresh_3);
            mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull to refresh calls requestStreamRefresh; the spinner is turned off
                    // again in onDidFetchEvents whether the fetch succeeded or failed.
                    mSwipeRefresh.setRefreshing(true);
                    requestStreamRefresh();
                }
            });
        }
        else {
            Log.i(TAG, "No metric to view");
            // Without a metric there is nothing to show, so the host activity is closed; the root
            // view is still returned.
            getActivity().finish();
        }

		return rootView;
	}

	private Metric mMetric;

	/**
	 * Replaces the metric without calling init or redrawing; onCreateView reads the metric
	 * argument again, so a value set here before the view is built is replaced whenever the
	 * arguments hold one.
	 */
	public void setMetric(Metric metric) {
		mMetric = metric;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The events manager is owned by the host activity and taken again on every resume; it is
		// passed to the adapter because the adapter was built in onCreateView with the field's
		// earlier value.
		mEventsManager = ((DisplayMetricDetailsActivity) getActivity()).getEventsManager();
		mStreamItemAdapter.setEventsManager(mEventsManager);

		// Only a visible fragment starts a stream fetch on resume.
		if (!isHidden()) {
			requestStreamRefresh();
		}

		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

		if (mUserNameContainer != null
				&& mChannel != null) {
			// getRight is only meaningful after layout, so the width check waits for the next
			// global layout pass and then removes its own listener, running once per resume. It is
			// only registered when a channel is known.
			mUserNameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					updateHeaderDisplayDimensions();
					mUserNameContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

		}



	}

	private void configureForChannel() {
	}

	/**
	 * Narrows the user name container to the left half of the screen
	 * when it reaches past the middle.
	 */
	private void updateHeaderDisplayDimensions() {
		// Worked example: on a 1080 px wide screen middle is 540; if the container ends at 600 px
		// it crosses the middle, and if 70 dp converts to 210 px the container is resized to 540 -
		// 210 = 330 px, so its right edge lands near the middle once placed right of the avatar.
		int containerRightBoundary = mUserNameContainer.getRight();
		int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		int middle = screenWidth / 2;

		if (containerRightBoundary > middle) {
			float horizontalAvatarSpace = DeviceDimensionsHelper.convertDpToPixel(70, getActivity().getApplicationContext());
			int newWidth = middle - (int)horizontalAvatarSpace;

			// New params replace the ones from the layout file, so top alignment, placement right
			// of the avatar and the 4 dp left and 11 dp top margins are restated here; anything
			// else the layout set on this container's params is dropped.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);

			float topMargin = DeviceDimensionsHelper.convertDpToPixel(11, getActivity().getApplicationContext());
			float leftMargin = DeviceDimensionsHelper.convertDpToPixel(4, getActivity().getApplicationContext());
			lp.setMargins((int)leftMargin, (int)topMargin, 0, 0);


			mUserNameContainer.setLayoutParams(lp);
		}
	}

    @Override
    public void onPause() {
        super.onPause();
		if (mUserNameContainer != null) {
			mUserNameContainer.setVisibility(View.INVISIBLE);
		}

		// Removing the pending runnable stops the once-a-second timer redraw while paused; the
		// UpdateTimers chain only continues through enqueueUpdateTimer called from its own run.
		if (mUpdateTimerHandler != null && mUpdateTimerRunnable != null) {
			mUpdateTimerHandler.removeCallbacks(mUpdateTimerRunnable);
		}


    }

    private void fetchPermissions() {
        // Asks for the signed-in user's permissions on this metric;
        // onDidFetchMetricPermissionForMetricAndUser applies a fetched permission and rebuilds the
        // drawer.
        MetricPermissions client = new MetricPermissions(getActivity().getApplicationContext());
        client.fetchPermissionForMetricAndUserId(mMetric.id, mCurrentUserId);
    }

    public void enqueueUpdateTimer() {
		if (mUpdateTimerHandler != null && mUpdateTimerRunnable != null) {
			// Schedules the next timer redraw 1000 ms ahead; UpdateTimers.run calls this after
			// each redraw, so the value header refreshes about once a second while the runnable
			// keeps being rescheduled.
			mUpdateTimerHandler.postDelayed(mUpdateTimerRunnable, 1000L);
		}
	}

	public void animateMetricValue() {
		// Stretches mGrower over the whole parent with a top margin equal to mPrimaryValue's Y
		// position within its own parent, so the scaled copy starts at the value's height.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, (int)mPrimaryValue.getY(), 0, 0);
		mGrower.setLayoutParams(lp);

		// Removing and re-adding both children puts mGrower last in the FrameLayout, so it is
		// drawn above the swipe-refresh list rather than beneath it.
		mParent.removeView(mSwipeRefresh);
		mParent.removeView(mGrower);
		mParent.addView(mSwipeRefresh);
		mParent.addView(mGrower);

		mGrower.clearAnimation();
		mGrower.startAnimation(animation);

		// The listener shows mGrower with the current primary value text when the animation starts
		// and hides it with GONE when it ends, so the overlay is only visible during the
		// animation.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mGrower.setVisibility(View.VISIBLE);
				mGrower.setText(mPrimaryValue.getText());
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGrower.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	private void launchSubscriptionNotifications() {
		FlurryAgent.logEvent("detail screen: notification settings");

		// Date metrics get a dedicated notification settings screen; every other value type uses
		// the general one. Both are started for a result under Constants.NOTIFICATION_SETTINGS.
		if (mMetric.metricValue.valueType == MetricValue.ValueType.DATE) {
			Intent intent = new Intent(getActivity().getApplicationContext(), SubscriptionNotificationsForDateMetricActivity.class);
			intent.putExtra("metric", mMetric);
			startActivityForResult(intent, Constants.NOTIFICATION_SETTINGS);
		}
		else {
			Intent intent = new Intent(getActivity().getApplicationContext(), SubscriptionNotificationsActivity.class);
			intent.putExtra("metric", mMetric);
			startActivityForResult(intent, Constants.NOTIFICATION_SETTINGS);
		}
	}

    private void updateTitleAndDescription() {
        FlurryAgent.logEvent("detail screen: changed title or desc");
        // This and the other edit screens below each receive the metric as a parcelable extra and
        // are started for a result under their own request code.
        Intent intent = new Intent(getActivity().getApplicationContext(), MetricEditBasicInfoActivity.class);
        intent.putExtra("metric", mMetric);
        startActivityForResult(intent, Constants.EDIT_METRIC_TITLE);
    }

    private void updateMoreInfoURL() {
		FlurryAgent.logEvent("detail screen: changed more info URL");
		Intent intent = new Intent(getActivity().getApplicationContext(), MetricEditMoreInfoURLActivity.class);
		intent.putExtra("metric", mMetric);
		startActivityForResult(intent, Constants.EDIT_METRIC_MORE_INFO_URL);
	}

	private void updateUnits() {
		FlurryAgent.logEvent("detail screen: changed units string");
		Intent intent = new Intent(getActivity().getApplicationContext(), MetricEditUnitsActivity.class);
		intent.putExtra("metric", mMetric);
		startActivityForResult(intent, Constants.EDIT_METRIC_UNITS_LABEL);
	}

    private void updatePhoto() {
        // Shown in the activity's fragment manager, unlike the share, picker, value and unfollow
        // dialogs, which use this fragment's child manager.
        ChooseMetricPhotoPrompt promptFrag = ChooseMetricPhotoPrompt.newInstance(mMetric, null, null);
        promptFrag.show(getActivity().getSupportFragmentManager(), PHOTO_SOURCE_PROMPT_TAG);
    }

    private void updatePrivacy() {
        FlurryAgent.logEvent("detail screen: changed privacy");
        Intent intent = new Intent(getActivity().getApplicationContext(), MetricEditPrivacyActivity.class);
        intent.putExtra("metric", mMetric);
        startActivityForResult(intent, Constants.EDIT_METRIC_PRIVACY);
    }

	private void displayDeveloperInfo() {
		FlurryAgent.logEvent("detail screen: metric dev info");
		Intent intent = new Intent(getActivity().getApplicationContext(), MetricDeveloperInfoActivity.class);
		intent.putExtra("metric", mMetric);
		startActivity(intent);
	}

	/**
	 * Posts a request on the event bus to stop following this number.
	 */
	private void confirmStopFollowingNumber() {
		// Going through the bus means onUserRequestedUnFollowing, like any other registered
		// subscriber, hears the request; that handler opens the unfollow confirmation.
		BusProvider.getInstance().post(new UserRequestedUnFollowing());
	}

	private void initializePermissions() {
		// Owners get every permission at once. For a private metric the viewer does not own, the
		// flags stay false until a fetched permission arrives; for a public one they stay false,
		// leaving only what mMetric.writeable allows.
		if (mMetric.ownerId.equals(Settings.getUserId())) {
			mCanEdit = true;
			mCanUpdate = true;
			mCanChangePermissions = true;
		}
		else if (mMetric.isPrivate()) {
			fetchPermissions();
		}
	}

	private List<DrawerItem> getDrawerItems() {
		// Builds the drawer entries in display order. Example: a viewer who does not own a public,
		// non-writeable number gets Notifications, Developer Info and Stop Following This Number;
		// the owner of a number not owned by a channel and not of elevation, distance or date kind
		// gets nine entries, from Update This Number to Delete This Number.
		List<DrawerItem> items = new ArrayList<>(10);

        if (mMetric.writeable || mCanUpdate) {
            items.add(new DrawerItem(0, "Update This Number", Constants.DRAWER_ITEM_UPDATE_VALUE));
        }

        if (mCanEdit) {
            items.add(new DrawerItem(0, "Change Title & Description", Constants.DRAWER_ITEM_UPDATE_TITLE));
            items.add(new DrawerItem(0, "Change Photo", Constants.DRAWER_ITEM_UPDATE_PHOTO));
			items.add(new DrawerItem(0, "Change Units", Constants.DRAWER_ITEM_UPDATE_UNITS_LABEL));
			items.add(new DrawerItem(0, "More Info URL", Constants.DRAWER_ITEM_UPDATE_MORE_INFO_URL));
        }

        if (mCanChangePermissions) {
            items.add(new DrawerItem(0, "Privacy", Constants.DRAWER_ITEM_UPDATE_PRIVACY));
        }

		items.add(new DrawerItem(0, "Notifications", Constants.DRAWER_ITEM_NOTIFICATIONS));
		items.add(new DrawerItem(0, "Developer Info", Constants.DRAWER_ITEM_DEVELOPER_INFO));

		// These filters run after the entries are added, so they also remove entries granted by
		// permissions.
		if (mMetric.isElevation() || mMetric.isDistance()) {
			// remove options on elevation and distance metrics
			items = removeDrawerItemFromList(items, Constants.DRAWER_ITEM_UPDATE_VALUE);
			items = removeDrawerItemFromList(items, Constants.DRAWER_ITEM_UPDATE_UNITS_LABEL);
			items = removeDrawerItemFromList(items, Constants.DRAWER_ITEM_UPDATE_MORE_INFO_URL);
		}

		// For date metrics the generic value and units entries give way to Change Event Date,
		// appended after Developer Info when the viewer may update the value; it opens the date
		// picker instead of the value dialog.
		if (mMetric.metricValue.valueType == MetricValue.ValueType.DATE) {
			// remove options on date metrics
			items = removeDrawerItemFromList(items, Constants.DRAWER_ITEM_UPDATE_VALUE);
			items = removeDrawerItemFromList(items, Constants.DRAWER_ITEM_UPDATE_UNITS_LABEL);

			if (mMetric.writeable || mCanUpdate) {
				items.add(new DrawerItem(0, "Change Event Date", Constants.DRAWER_ITEM_UPDATE_EVENT_DATE));
			}
		}

		// Both labels carry the same DRAWER_ITEM_STOP_FOLLOWING type and lead to
		// confirmStopFollowingNumber; only the wording differs for an owner whose number is not
		// owned by a channel. This entry is always the last one.
		if (mOwnedByUser && !mMetric.isOwnedByChannel) {
			items.add(new DrawerItem(0, "Delete This Number", Constants.DRAWER_ITEM_STOP_FOLLOWING));
		} else {
			items.add(new DrawerItem(0, "Stop Following This Number", Constants.DRAWER_ITEM_STOP_FOLLOWING));
		}

        return items;
    }

	/**
	 * this function searches through a list of drawer items, and removes the items of the given type
	 * @param source - the source array
	 * @param toRemove - the type of the item to remove
	 * @return the modified list sans the item
	 *
	 * NOTE: we are using a ListIterator so items can be removed while iterating
	 */
	private List<DrawerItem> removeDrawerItemFromList(List<DrawerItem> source, int toRemove) {
		// Removes every entry of the given type, not just the first, and mutates source in place;
		// the returned list is the same object. An absent type leaves the list unchanged.
		ListIterator<DrawerItem> it = source.listIterator();

		while (it.hasNext()) {
			DrawerItem item = it.next();
			if (item.type == toRemove) {
				it.remove();
			}
		}
		return source;
	}

    private void setupNavigationDrawer() {
        // Runs from onCreateView and again whenever a fetched permission arrives. Each run
        // replaces mDrawerItems and the adapter together, which keeps the positions used by
        // onItemClick pointing at the right entries.
        mDrawerItems = getDrawerItems();

		int len = mDrawerItems.size();
		DrawerItemAdapter adapter = new DrawerItemAdapter(getActivity(),
				R.layout.drawer_list_item, mDrawerItems.toArray(new DrawerItem[len])
		);

        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(this);

		// The toggle ties the toolbar's navigation icon to the drawer; syncState in onResume and
		// setDrawerIndicatorEnabled in toggleDrawerStatusBasedOnFollowingStatus update its
		// indicator.
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(),                  // Host activity
                mDrawerLayout,         // DrawerLayout object
				mToolbar,
                R.string.drawer_open,  // "open drawer" description for accessibility
                R.string.drawer_close  // "close drawer" description for accessibility
        );

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The drawer closes before the chosen action runs; position indexes mDrawerItems, the same
        // list the current adapter was built from.
        mDrawerLayout.closeDrawers();

		DrawerItem item = mDrawerItems.get(position);
        if (item.type == Constants.DRAWER_ITEM_NOTIFICATIONS) {
            launchSubscriptionNotifications();
        }
        if (item.type == Constants.DRAWER_ITEM_STOP_FOLLOWING) {
            confirmStopFollowingNumber();
        }
        if (item.type == Constants.DRAWER_ITEM_UPDATE_TITLE) {
            updateTitleAndDescription();
        }
        if (item.type == Constants.DRAWER_ITEM_UPDATE_PHOTO) {
            updatePhoto();
        }
        if (item.type == Constants.DRAWER_ITEM_UPDATE_PRIVACY) {
            updatePrivacy();
        }
        if (item.type == Constants.DRAWER_ITEM_DEVELOPER_INFO) {
            displayDeveloperInfo();
        }
		if (item.type == Constants.DRAWER_ITEM_UPDATE_EVENT_DATE) {
			launchMetricDateEventUpdate();
		}
		if (item.type == Constants.DRAWER_ITEM_UPDATE_MORE_INFO_URL) {
			updateMoreInfoURL();
		}
		if (item.type == Constants.DRAWER_ITEM_UPDATE_UNITS_LABEL) {
			updateUnits();
		}
		if (item.type == Constants.DRAWER_ITEM_UPDATE_VALUE) {
			launchMetricValueUpdate();
		}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.metric_detail, menu);

		// do icon work here
		MenuItem shareItem = menu.findItem(R.id.action_share);
		// The share action's icon is a white share glyph from the Iconify icon font, sized for the
		// action bar.
		shareItem.setIcon(new IconDrawable(getActivity(), Iconify.IconValue.fa_share_alt).colorRes(R.color.white).actionBarSize());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The drawer toggle handles the navigation icon first; any other item falls through to the
        // share case and then to the superclass, whose result is returned.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        }
        else {

            // Handle action bar item clicks here.
            switch (item.getItemId()) {
                case R.id.action_share:
                    sharePrompt();
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

	private void sharePrompt() {
		FlurryAgent.logEvent("share from detail");

		MetricSharePrompt promptFrag = MetricSharePrompt.newInstance(mMetric, null, true);
		promptFrag.show(getChildFragmentManager(), SHARE_SOURCE_PROMPT_TAG);
	}

	/**
	 *	Callback from the child date picker dialog.
	 */
	@Override
	public void didChooseDate(DateTime date) {
		FlurryAgent.logEvent("detail screen: updated a metric date");
		startProgressSpinner("Updating", "Hang tight ...");

		// Integer division truncates: 1500000000999 ms becomes 1500000000 s, so sub-second
		// precision is dropped before the value goes to the UpdateMetricValue service.
		BigDecimal value = new BigDecimal((date.getMillis() / 1000));  // millis -> unix timestamp

		Intent intent = new Intent(getActivity(), UpdateMetricValue.class);
		intent.putExtra("metric", mMetric);
		// toPlainString keeps exponent notation out of the extra; a BigDecimal written 1E+3 would
		// be sent as 1000.
		intent.putExtra("newMetricValue", value.toPlainString());
		getActivity().startService(intent);
	}

	@Override
	public void didChooseValue(MetricValueChange envelope) {

		// A null value means nothing was chosen, so neither spinner nor service is started.
		if (envelope.value != null) {
			FlurryAgent.logEvent("detail screen: updated a metric value");
			startProgressSpinner("Updating", "Hang tight ...");

			Intent intent = new Intent(getActivity(), UpdateMetricValue.class);
			intent.putExtra("metric", mMetric);
			intent.putExtra("newMetricValue", envelope.value.toPlainString());

			// if the inferred type differs, update type, kind and currency symbol of the metric
			if (mMetric.metricValue.valueType != envelope.inferredValueType) {
				mMetric.metricValue.valueType = envelope.inferredValueType;
				mMetric.kind = MetricValueSanitizer.extractKindFromInferredValueType(envelope.inferredValueType);
				if (envelope.inferredValueType == MetricValue.ValueType.CURRENCY) {
					mMetric.currencySymbol = MetricValueSanitizer.getCurrencySymbol();
				}
				else {
					mMetric.currencySymbol = null;
				}
				intent.putExtra("metricValueTypeChanged", true);
			}

			getActivity().startService(intent);
		}

	}

	private void toggleDrawerStatusBasedOnFollowingStatus() {
		// The drawer indicator is shown only while the user follows this metric.
		mDrawerToggle.setDrawerIndicatorEnabled(mIsFollowing);
	}

	private void launchMetricDateEventUpdate() {
		// The picker starts on the metric's current date and time; its choice comes back through
		// didChooseDate.
		DateTime date = mMetric.valueDateTime();

		DateTimePickerDialog frag = DateTimePickerDialog.newInstance(date);
		// since we are calling from a parent fragment, route the result back to this fragment, instead of the main activity
		frag.setDidChooseDateListener(this);

		frag.show(getChildFragmentManager(), "picker");
	}

	private void launchMetricValueUpdate() {
		// The dialog's choice comes back through didChooseValue.
		UpdateMetricValueDialog frag = UpdateMetricValueDialog.newInstance(mMetric);
		// since we are calling from a parent fragment, route the result back to this fragment, instead of the main activity
		frag.setDidChooseMetricValueListener(this);
		frag.show(getChildFragmentManager(), "value");
	}

	/**********************************************************************************************
	 * {Events} - Provide callbacks for the following events caught by the event bus
	 */
	@Subscribe
	public void onDidFollowMetric(DidFollowMetric event) {
		Log.i(TAG, "onDidFollowMetric");
		// Also fires after this fragment posts DidFollowMetric itself in
		// onDidCreateUserSubscriptionFromMetric, so the drawer indicator tracks the new state.
		mIsFollowing = true;
		toggleDrawerStatusBasedOnFollowingStatus();
	}

	@Subscribe
	public void onDidUnfollowMetric(DidUnfollowMetric event) {
		Log.i(TAG, "onDidUnfollowMetric");
		// Likewise fires after onDidStopFollowingMetricId posts DidUnfollowMetric, hiding the
		// drawer indicator.
		mIsFollowing = false;
		toggleDrawerStatusBasedOnFollowingStatus();
	}


    /** Rendering helper functions */
    private void addNumberDetailsHeader() {
        // Inflates the value header and caches its views in fields, sizes the description and
        // header, wires the timer for timer metrics and sets owner or channel visibility; it must
        // run before updateHeaderForMetric, which reads these fields.
        mHeaderView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.header_number_detail, mListView, false);
        mHeaderBackground = (ImageView)mHeaderView.findViewById(R.id.background);
        mAvatar = (CircleImageView)mHeaderView.findViewById(R.id.avatar);
        mPrimaryValue = (AutofitTextView)mHeaderView.findViewById(R.id.primary_value);
        mPrimaryValue.setTypeface(mBold);
        mUserNameContainer = (LinearLayout) mHeaderView.findViewById(R.id.user_name_container);

		// Timer metrics show the time the value refers to and start the redraw loop by posting
		// UpdateTimers at once; each run reschedules itself through enqueueUpdateTimer.
		if (mMetric.isTimer()) {
			mEventInfoRow = (RelativeLayout)mHeaderView.findViewById(R.id.event_info_row);
			mEventInfoSummaryText = (TextView)mHeaderView.findViewById(R.id.event_info);
			mEventInfoSummaryText.setText(TimeUtil.toFullTimeAt(mMetric.valueDateTime()));
			mEventInfoRow.setVisibility(View.VISIBLE);
			mUpdateTimerHandler = new UpdateTimerMetricsHandler();
			mUpdateTimerRunnable = new UpdateTimers(this);
			mUpdateTimerHandler.post(mUpdateTimerRunnable);
		}

        mSecondaryValue = (TextView)mHeaderView.findViewById(R.id.secondary_value);
        mTertiaryValue = (TextView)mHeaderView.findViewById(R.id.tertiary_value);
        mMoreInfo = (ImageView)mHeaderView.findViewById(R.id.more_info);
        mDescription = (TextView)mHeaderView.findViewById(R.id.description);

        int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getActivity().getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        // constrain the width of our text to be 70 percent of screen width
        int descriptionWidth = (int)Math.floor(.7 * screenWidth);

        // Example: on a 1080 px wide screen floor(0.7 × 1080) = 756 px is used for both width and
        // max width.
        mDescription.setWidth(descriptionWidth);
        mDescription.setMaxWidth(descriptionWidth);


        // Constrain to 33 percent of screen height by default
        int headerHeight = (int)Math.floor(.33 * screenHeight);
        // Example: floor(0.33 × 1920) = 633 px on a 1920 px tall screen. updateHeaderForMetric
        // later sets the height to half the screen, 960 px here, so this value only holds until
        // then.
        mHeaderView.setMinimumHeight(headerHeight);

        // set initial layoutparams
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // getLayoutParams is non-null because the header was inflated with mListView as its root,
        // which makes the inflater create params for that parent.
        lp.height = headerHeight;
        mHeaderView.setLayoutParams(lp);

        mFollowersCount = (TextView)mHeaderView.findViewById(R.id.followers_count);
        mFullName = (TextView)mHeaderView.findViewById(R.id.full_name);
        mUserName = (TextView)mHeaderView.findViewById(R.id.user_name);
        mChannelAvatar = (CircleImageView)mHeaderView.findViewById(R.id.channel_avatar);
        mChannelName = (TextView)mHeaderView.findViewById(R.id.channel_name);

        // A channel-owned metric hides the owner's avatar and name. A blank channel id hides the
        // channel views; with a channel id they keep their layout visibility until
        // updateHeaderForChannel fills them in.
        if (!mMetric.isOwnedByChannel) {
            mUserNameContainer.setVisibility(View.VISIBLE);
            mAvatar.setVisibility(View.VISIBLE);
        }
        else {
            mUserNameContainer.setVisibility(View.GONE);
            mAvatar.setVisibility(View.GONE);
        }

        if (TextUtil.isBlank(mMetric.channelId)) {
            mChannelName.setVisibility(View.GONE);
            mChannelAvatar.setVisibility(View.GONE);
        }

        mListView.addHeaderView(mHeaderView);
        // Counted so the row listeners can skip this header.
        sListViewHeaderCount++;
    }

    private void updateHeaderValue() {
        // Reads the three value strings from mHeaderAppearanceUtil, which holds the current
        // metric; UpdateTimers calls this every second for timer metrics.
        mPrimaryValue.setText(mHeaderAppearanceUtil.getPrimaryValue());
        mSecondaryValue.setText(mHeaderAppearanceUtil.getSecondaryValue());
        mTertiaryValue.setText(mHeaderAppearanceUtil.getTertiaryValue());
    }

    /************************************* {METRIC HEADER SETUP} ***************************************************/
    private void updateHeaderForMetric() {
        // Re-applies every metric-dependent part of the header: size, cell images, labels,
        // follower count, description, more-info icon and channel. It runs at creation and again
        // after value, photo, property or channel changes, on the same views each time.
        int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        // Set vertical height to 50 percent of screen for now
        int headerHeight = (int)Math.floor(.5 * getActivity().getApplicationContext().getResources().getDisplayMetrics().heightPixels);

        ViewGroup.LayoutParams headerLayoutParams = mHeaderView.getLayoutParams();
        // Example: on a 1920 px tall screen the header becomes floor(0.5 × 1920) = 960 px,
        // replacing the 33 percent height from addNumberDetailsHeader; the same width and height
        // go to the cell utility.
        headerLayoutParams.height = headerHeight;
        mHeaderView.setLayoutParams(headerLayoutParams);

        // Configure our header appearance utility
        mHeaderAppearanceUtil.setWidth(screenWidth);
        mHeaderAppearanceUtil.setHeight(headerHeight);


        mHeaderAppearanceUtil.setAvatarImageView(mAvatar);
        mHeaderAppearanceUtil.setBackgroundImageView(mHeaderBackground);
        // configureCell runs only after width, height and both image views are set.
        mHeaderAppearanceUtil.configureCell();

        boolean drawValueLabelShadow = true;
        // The value gets a 5 px black shadow unless the metric's photo treatment explicitly turns
        // it off; a missing treatment keeps the shadow.
        if (mMetric.photoTreatment != null && mMetric.photoTreatment.drawValueLabelShadow == false) {
            drawValueLabelShadow = false;
        }

        if (drawValueLabelShadow) {
            mPrimaryValue.setShadowLayer(5, 0, 0, getResources().getColor(R.color.black));
        }

        if (mAllowAvatarTap) {
            mAvatar.setOnClickListener(mAvatarClick);
        }

        mFullName.setText(mMetric.owner.fullName);
        mUserName.setText(mMetric.owner.userName);

        // The follower count is hidden for this one owner
        if (mMetric.ownerId.equals(Constants.WEATHER_USER_ID)) {
            mFollowersCount.setVisibility(View.GONE);
        }
        else {
            // Other owners show a formatted count; the followers list opens on tap only when at
            // least one follower exists.
            String count = NumberFormatUtil.humanThousandsFormatter().format(mMetric.subscriberCount);
            mFollowersCount.setText(count);

            if (mMetric.subscriberCount > 0) {
                mFollowersCount.setOnClickListener(mFollowersCountClick);
            }
        }

        int densityDpi = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        int base = 20;
        // The follower icon is sized 20 dp: at density 3.0 that is 60 × 60 px, set as bounds
        // because setCompoundDrawables uses the drawable's bounds as given. It sits below the
        // count.
        int dimen = (int)(base*density);
        Drawable img = getActivity().getResources().getDrawable( R.drawable.person_sm);
        img.setBounds(0,0,dimen,dimen);
        mFollowersCount.setCompoundDrawables(null,null,null,img);

        updateHeaderValue();

        Typeface descriptionFont = mFontUtil.getMetricDetailDescriptionFont();

        mDescription.setTypeface(descriptionFont, Typeface.ITALIC);
        // A null description keeps its space with INVISIBLE; a non-null one is shown after
        // trimming.
        if (mMetric.description != null) {
            mDescription.setText(mMetric.description.trim());
            mDescription.setVisibility(View.VISIBLE);
        }
        else {
            mDescription.setVisibility(View.INVISIBLE);
        }

        // The more-info icon is tappable only with a non-blank URL; otherwise it is hidden but
        // keeps its space.
        if (!TextUtil.isBlank(mMetric.moreURL)) {
            mMoreInfo.setOnClickListener(mMoreInfoClick);
            mMoreInfo.setVisibility(View.VISIBLE);
        }
        else {
            mMoreInfo.setVisibility(View.INVISIBLE);
        }

        // On the viewer's own, non-channel metric the follow control is removed and the like
        // control moves to the right edge of the action row.
        if (mMetric.ownerId.equals(mCurrentUserId)
                && !mMetric.isOwnedByChannel) {
            mFollowingContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            mLikeContainer.setLayoutParams(lp);
        }

        // Channel details are drawn only once mChannel is known, either from the cache in onCreate
        // or from onDidFetchChannel.
        if (mChannel != null) {
            updateHeaderForChannel();
        }
    }

    private void addActionHeader() {
        // Inflates the like, comment and follow row, attaches the click listeners and shows the
        // follow state read in onCreateView. Both spinners are indeterminate and are shown while a
        // like or comment request is pending.
        mActionView = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.header_number_detail_actions, mListView, false);
        mLikeContainer = (LinearLayout) mActionView.findViewById(R.id.like_container);
        mLike = (TextView) mActionView.findViewById(R.id.like);
        mLikeSpinner = (ProgressBar) mActionView.findViewById(R.id.like_spinner);
        mLikeSpinner.setIndeterminate(true);

        mCommentContainer = (LinearLayout) mActionView.findViewById(R.id.comment_container);
        mComment = (TextView) mActionView.findViewById(R.id.comment);
        mCommentSpinner = (ProgressBar) mActionView.findViewById(R.id.comment_spinner);
        mCommentSpinner.setIndeterminate(true);

        mFollowingContainer = (LinearLayout) mActionView.findViewById(R.id.follow_container);
        mFollowing = (TextView)mActionView.findViewById(R.id.following);
        mFollowPlus = (ImageView) mActionView.findViewById(R.id.follow_plus);

        IconDrawable followPlus = new IconDrawable(getActivity(), Iconify.IconValue.fa_plus).colorRes(R.color.white).sizeDp(20);
        mFollowPlus.setImageDrawable(followPlus);

        if (mIsFollowing) {
            updateUiForUserIsFollowing();
        }
        else {
            updateUiForUserIsNotFollowing();
        }

        mComment.setOnClickListener(mAddCommentClick);
        mLike.setOnClickListener(mLikeClick);
        mFollowingContainer.setOnClickListener(mFollowClick);
        // Added after the value header, so it becomes list position 1.
        mListView.addHeaderView(mActionView);
        sListViewHeaderCount++;
    }

    private void updateHeaderForChannel() {

        mChannelName.setVisibility(View.VISIBLE);
        // Tapping either the channel name or its avatar opens the channel details screen.
        mChannelName.setText(mChannel.label);
        mChannelName.setOnClickListener(mChannelDetailsClickListener);

        ChannelMediaSource media = ChannelManager.instance().chooserIconForChannelId(mChannel.id);
        loadChannelAvatar(media);
    }


    /************************************* {AVATAR} ***************************************************/
    private void loadChannelAvatar(ChannelMediaSource media) {

        // A bundled drawable wins over a photo URL; a drawableResourceId of -1 means none. With
        // neither, no image is requested but the avatar view is still shown and clickable.
        if (media != null) {
            RequestCreator creator = null;
            if (media.drawableResourceId != -1) {
                creator = mPicasso.load(media.drawableResourceId);
            } else if (media.photoURL != null) {
                creator = mPicasso.load(media.photoURL);
            }

            if (creator != null) {
                creator
                        .placeholder(R.drawable.person_sm)
                        .into(mChannelAvatar);
            }

            mChannelAvatar.setVisibility(View.VISIBLE);
            mChannelAvatar.setOnClickListener(mChannelDetailsClickListener);
        }
    }

    private void viewChannelDetails() {
        Intent intent = new Intent(getActivity(), ChannelDetailViewActivity.class);
        // fromChannelChooser is false for the channel screen opened from here.
        intent.putExtra("channel", mChannel);
        intent.putExtra("fromChannelChooser", false);
        startActivity(intent);
    }


	/************************************* {FOLLOWING MANAGEMENT} ***************************************************/
    private void updateUiForUserIsNotFollowing() {
        // Not-following look: white Follow text with the plus icon on the not-following background
        // colour. updateUiForUserIsFollowing below is its counterpart, with a transparent
        // background and no icon.
        mFollowing.setText("Follow");
        mFollowPlus.setVisibility(View.VISIBLE);
        mFollowingContainer.setBackgroundColor(getResources().getColor(R.color.not_following_background));
        mFollowing.setTextColor(getResources().getColor(R.color.white));
    }

    private void updateUiForUserIsFollowing() {
        mFollowing.setText("Following");
        mFollowPlus.setVisibility(View.GONE);
        mFollowingContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mFollowing.setTextColor(getResources().getColor(R.color.facebook_blue));
    }



    private void promptForUnfollow() {
        FlurryAgent.logEvent("stopped following a metric from detail screen");

        // The confirmation dialog is added under the tag removeMetricFragment, which
        // onDidStopFollowingMetricId looks up to remove it. The -1 is passed to the dialog as is.
        getChildFragmentManager().beginTransaction()
                .add(UnfollowMetricConfirmation.newInstance(mMetric, -1), "removeMetricFragment")
                .commit();

    }

    private void performFollow() {
        FlurryAgent.logEvent("followed a metric from detail screen");
        // The control is restyled to the following look before the request finishes; the Following
        // text and the follower count are only set once onDidCreateUserSubscriptionFromMetric
        // reports success.
        mFollowPlus.setVisibility(View.GONE);
        mFollowing.setTextColor(getResources().getColor(R.color.facebook_blue));
        mFollowingContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        Intent intent = new Intent(getActivity(), CreateSingleUserSubscriptionFromMetricId.class);
        intent.putExtra("metricId", mMetric.id);

		// The page comes from the host activity and travels with the subscription request.
		int page = ((DisplayMetricDetailsActivity)getActivity()).getPageForMetricAdd();
		intent.putExtra("page", page);

        getActivity().startService(intent);
    }

    private void promptForItemDeleteConfirmation(final StreamItem event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title names the item's kind; if kindTitle returned comment it would read Delete this
        // comment?
        builder.setTitle(String.format("Delete this %s?", event.kindTitle()));
        builder.setCancelable(true);

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel clears the selection so a later delete cannot act on this item; OK
                // dismisses first and keeps the selection for deleteStreamItem.
                mCurrentlySelectedItem = null;
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteStreamItem();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    private void deleteStreamItem() {
        // Server events and interactions go to different clients; an item that is neither is left
        // selected and nothing is sent. onDidDeleteEvent and onDidDeleteInteraction stop the
        // spinner and clear the selection.
        if (mCurrentlySelectedItem != null) {
            if (mCurrentlySelectedItem.isServerEvent()) {
                startProgressSpinner("Deleting", "Please wait ...");
                mEventClient.delete(mCurrentlySelectedItem);
            }
            else if (mCurrentlySelectedItem.isInteraction()) {
                startProgressSpinner("Deleting", "Please wait ...");
                mInteractionClient.delete(mCurrentlySelectedItem);
            }
        }
    }

    private void promptForComment() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Post a Comment");

        final EditText input = new EditText(getActivity());
        input.setTextColor(getResources().getColor(R.color.black));
        input.setHint(String.format("%s says ...", Settings.getUserFullName()));

        alert.setView(input);

        alert.setPositiveButton("Post", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Post passes the raw text on and postComment drops blank input; Cancel does
                // nothing.
                String comment = input.getText().toString();
                postComment(comment);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    private void postComment(String comment) {
        // Blank comments send no request. The spinner stays visible until
        // onDidCreateInteractionOnStream hides it for kind comment.
        if (!TextUtil.isBlank(comment)) {
            mCommentSpinner.setVisibility(View.VISIBLE);
            mInteractionClient.create(Settings.getUserId(), mMetric.id, "comment", comment);
        }
    }

    private void performLike() {
        // The spinner is hidden again by onDidCreateInteractionOnStream for kind like, which also
        // fetches the stream again on success.
        mLikeSpinner.setVisibility(View.VISIBLE);
        mInteractionClient.create(Settings.getUserId(), mMetric.id, "like", null);
    }


    private void openMoreInfoUrl() {
        if (!TextUtil.isBlank(mMetric.moreURL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = mMetric.moreURL;
            if (!url.startsWith("http")) {
                url = String.format("http://%s", mMetric.moreURL);
            }

            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    private void launchViewUserSubscriptions() {
        Intent intent = new Intent(getActivity(), UserProfileViewActivity.class);
        // Opens the owner's profile; only wired to the avatar when avatar taps are allowed.
        intent.putExtra("user", mMetric.owner);
        startActivity(intent);
    }


    /************************************* {DATA MANAGEMENT} ***************************************************/
    /**
     * Fetches the next page of the stream if there is one,
     * otherwise fetches the stream again.
     */
    private void requestStreamRefresh() {
        // With no events manager yet, as before the first onResume, the request is only logged.
        if (mEventsManager == null) {
            Log.i(TAG, "events-manager is null. exiting");
        }
        else {
            if (mEventsManager.hasMorePages()) {
                // The toast appears while mIsLoadingMore is set, that is for page loads the scroll
                // listener started.
                if (mIsLoadingMore) {
                    Toast.makeText(getActivity(), "Loading more ...", Toast.LENGTH_SHORT).show();
                }

                mEventsManager.fetchNextPage();
            }
            else {
                mEventsManager.fetch();
            }
        }
    }


    /************************************* {BUS EVENT CALLBACKS}  ***************************************************/


    /**
     * Fetches the stream again once an interaction was posted
     * @param event
     */
    @Subscribe
    public void onDidCreateInteractionOnStream(DidCreateInteractionOnStream event) {
        Log.i(TAG, "onDidCreateInteractionOnStream");
        // The spinner for the interaction kind is hidden on success and failure alike; a success
        // triggers a full fetch, not a next-page load, so the new comment or like appears in the
        // stream.
        hideSpinnerForInteractionKind(event.kind);

        if (event.error == null) {
            FlurryAgent.logEvent(String.format("posted a %s", event.kind));
            // update our list

            mEventsManager.fetch();
        }
        else {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }

    @Subscribe
    public void onDidFetchEvents(MetricEventsManager.DidFetchEvents event) {
        Log.i(TAG, "onDidFetchEvents");

        // Any fetch outcome ends the pull-to-refresh spinner and the page-loading guard. A busy
        // error is not shown; other errors open a modal alert.
        boolean isRefreshing = mSwipeRefresh.isRefreshing();
        mSwipeRefresh.setRefreshing(false);
		mIsLoadingMore = false;

        if (event.error == null) {
            mStreamItemAdapter.notifyDataSetChanged();
        }
        else {
            if (event.error.type() != NumerousError.ErrorType.ErrorBusy) {
                AlertUtil.createModalAlert(getActivity(), event.error).show();
            }
        }
    }

    @Subscribe
    public void onDidFetchUser(DidFetchUser event) {

        String id = null;

        if (event.user != null) {
            id = event.user.id;
        }

        Log.i(TAG, "onDidFetchUser: " + id);
        // A fetched user is cached in UserManager and the list is redrawn; the row click listener
        // also looks users up there. Failures alert only for requests without a request tag, so
        // tagged requests fail silently.
        if (event.error == null) {
            // store the user and reload the adapter with the new data in the user object
            UserManager.instance().insertUser(event.user);
            mStreamItemAdapter.notifyDataSetChanged();
        }
        else if (null == event.requestTag) {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }

    @Subscribe
    public void onDidFetchChannel(DidFetchChannel event) {

		Log.i(TAG, "onDidFetchChannel");
        if (event.channel != null) {
			// The fetched channel becomes this screen's channel and is cached, then the header is
			// rebuilt, which now includes the channel name and avatar.
			mChannel = event.channel;
            ChannelManager.instance().insertChannel(event.channel);
            mStreamItemAdapter.notifyDataSetChanged();
            updateHeaderForMetric();
        }
    }

    @Subscribe
    public void onDidDeleteInteraction(DidDeleteInteraction event) {
        Log.i(TAG, "onDidDeleteInteraction");
        stopProgressSpinner();

        // Both delete handlers clear the selection whatever the outcome, and redraw only when the
        // adapter actually held an item with that id.
        mCurrentlySelectedItem = null;

        if (event.error == null) {
            // remove item from adapter
            if (mStreamItemAdapter.removeItemWithId(event.item.id)) {
                mStreamItemAdapter.notifyDataSetChanged();
            }
        }
        else {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }

    }

    @Subscribe
    public void onDidDeleteEvent(DidDeleteEvent event) {
        Log.i(TAG, "onDidDeleteEvent");
        stopProgressSpinner();

        mCurrentlySelectedItem = null;

        if (event.error == null) {
            // remove item from adapter
            if (mStreamItemAdapter.removeItemWithId(event.item.id)) {
                mStreamItemAdapter.notifyDataSetChanged();
            }

        }
        else {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }

    @Subscribe
    public void onUserRequestedUnFollowing(UserRequestedUnFollowing event) {
        Log.i(TAG, "onUserRequestedUnFollowing");

        // Reacts to the request posted by confirmStopFollowingNumber.
        promptForUnfollow();
    }

    @Subscribe
    public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
        Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");

        if (event.error == null) {
            // On success the count is bumped locally and shown as a plain number, then
            // DidFollowMetric is posted so other listeners, including onDidFollowMetric here,
            // learn of the new follow.
            mIsFollowing = true;
            mMetric.subscriberCount++;
            mFollowersCount.setText(String.valueOf(mMetric.subscriberCount));

            hideSpinnerForInteractionKind("follow");

            updateUiForUserIsFollowing();
            BusProvider.getInstance().post(new DidFollowMetric(event.subscription, null));
        }
        else {
            hideSpinnerForInteractionKind("follow");
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }

    @Subscribe
    public void onDidStopFollowingMetricId(DidStopFollowingMetricId event) {
        Log.i(TAG, "onDidStopFollowingMetricId");
        FlurryAgent.logEvent("detail screen: stopped following a metric");

        // remove the unfollow confirmation fragment if it is still attached
        Fragment frag = this.getChildFragmentManager().findFragmentByTag("removeMetricFragment");

        if (frag != null) {
            // The confirmation dialog is removed whether the unfollow succeeded or failed.
            this.getChildFragmentManager().beginTransaction().remove(frag).commit();
        }

        if (event.error == null) {
            // Mirrors the follow handler: the count drops by one, the button returns to the Follow
            // look and DidUnfollowMetric is posted for onDidUnfollowMetric and other listeners.
            mMetric.subscriberCount--;
            mFollowersCount.setText(String.valueOf(mMetric.subscriberCount));

            hideSpinnerForInteractionKind("follow");

            mIsFollowing = false;
            updateUiForUserIsNotFollowing();
            BusProvider.getInstance().post(new DidUnfollowMetric(event.metricId, null));
        }
        else {
            hideSpinnerForInteractionKind("follow");
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }

    @Subscribe
    public void onDidUpdateMetricValue(DidUpdateMetricValue event) {
        Log.i(TAG, "onDidUpdateMetricValue");
        stopProgressSpinner();

        if (event.error == null) {
            // Only the value is copied from the result; the header is redrawn and the whole stream
            // fetched again. A null result without an error changes nothing beyond stopping the
            // spinner.
            if (event.result != null) {
                mMetric.value = event.result.value;
                updateHeaderForMetric();
                // update our stream
                mEventsManager.fetch();
            }
        }
        else {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }

    }

	@Subscribe
	public void onDidMetricValueUpdateFromPush(DidMetricValueUpdateFromPush event) {
		Log.i(TAG, "onDidMetricValueUpdateFromPush");
		if (event.metric != null) {
			// Pushes for other metrics are ignored. A matching push updates the value, redraws,
			// refetches the stream and plays the grow animation over the new value.
			if (event.metric.id.equals(mMetric.id)) {
				mMetric.value = event.metric.value;
				updateHeaderForMetric();
				// update our stream
				mEventsManager.fetch();
				animateMetricValue();
			}
		}
	}

    @Subscribe
    public void onDidMetricPhotoUpdateFromPush(DidMetricPhotoUpdateFromPush event) {
        Log.i(TAG, "onDidMetricPhotoUpdateFromPush");
        if (event.metric != null) {
            if (event.metric.id.equals(mMetric.id)) {
                // Only the photo id and URL are taken from the pushed metric before the header is
                // redrawn.
                mMetric.photoId = event.metric.photoId;
                mMetric.photoURL = event.metric.photoURL;

                updateHeaderForMetric();
            }
        }
    }

    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
        Log.i(TAG, "onDidUpdateMetricProperties");

        if ((event.error == null) && (event.metric != null)) {
            // The updated metric replaces mMetric but keeps the current owner object, which the
            // header reads for the full and user names. The cached image for the photo URL is
            // invalidated so the redraw does not reuse it.
            event.metric.owner = mMetric.owner;
            mMetric = event.metric;
            mHeaderAppearanceUtil.setMetric(mMetric);

            // Invalidate our image view too
            PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext()).invalidate(mMetric.photoURL);

            updateHeaderForMetric();
        }
    }

	@Subscribe
	public void onMetricDetailAnimateUpdatedValue(MetricDetailAnimateUpdatedValue event) {
			// Plays the grow animation whatever metric id the event carries.
			Log.i(TAG, "onMetricDetailAnimateUpdatedValue: " + event.metricId);
			animateMetricValue();
	}

	@Subscribe
	public void onInAppMessageNotification (InAppMessageNotification event) {
		Log.i(TAG, "onInAppMessageNotification: " + event.message);
	}

	@Subscribe
	public void onDidFetchMetricPermissionForMetricAndUser(DidFetchMetricPermissionForMetricAndUser event) {
		// A fetched permission overwrites all three flags and rebuilds the drawer so the edit
		// entries match; a null permission keeps the current flags.
		if (event.permission != null) {
			mCanEdit = event.permission.editMetric;
			mCanUpdate = event.permission.updateValue;
			mCanChangePermissions = event.permission.editPermissions;
			setupNavigationDrawer();
		}
	}

    /**************************************************************************************************************
     *
     * { Utilities }
     *
     **************************************************************************************************************/

    private boolean canStreamItemBeDeletedByUserId(StreamItem item, String userId) {
        // Every stream item, event or interaction, is judged by the event rule: deletable by the
        // metric's owner or by the item's author.
        return canEventBeDeletedByUserId(item, userId);
    }

    private boolean canInteractionBeDeletedByUserId(StreamItem item, String userId) {
        return mCurrentUserId.equals(item.authorId);
    }

    private boolean canEventBeDeletedByUserId(StreamItem item, String userId) {

        // Both checks compare against mCurrentUserId, the id read from Settings in onCreate.
        boolean metricOwnedBySignedInUser = mCurrentUserId.equals(mMetric.ownerId);
        boolean eventCreatedBySignedInUser = mCurrentUserId.equals(item.authorId);

        return metricOwnedBySignedInUser || eventCreatedBySignedInUser;
    }

    private void hideSpinnerForInteractionKind(String kind) {

        // Only the comment and like kinds map to a spinner; null leaves both as they are. The
        // comment spinner uses GONE and the like spinner INVISIBLE.
        if (kind != null) {
            if (kind.equals("comment")) {
                mCommentSpinner.setVisibility(View.GONE);
            }
            if (kind.equals("like")) {
                mLikeSpinner.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Click listeners
     */

    private View.OnClickListener mChannelDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewChannelDetails();
        }
    };

    private AdapterView.OnItemLongClickListener mMetricRowLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Header rows come first in the list, so subtracting the header count gives the
            // adapter index; with two headers, positions 0 and 1 become negative and are ignored.
            position -= sListViewHeaderCount;
            if (position >= 0) {
                mCurrentlySelectedItem = mStreamItemAdapter.getItem(position);

                if (canStreamItemBeDeletedByUserId(mCurrentlySelectedItem, mCurrentUserId)) {
                    promptForItemDeleteConfirmation(mCurrentlySelectedItem);
                } else {
                    mCurrentlySelectedItem = null;
                }
            }
            // Returning true consumes the long press, also for headers and for items that cannot
            // be deleted.
            return true;

        }
    };

    private AdapterView.OnItemClickListener mMetricRowClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            position -= sListViewHeaderCount;
            if (position >= 0) {
                StreamItem item = mStreamItemAdapter.getItem(position);

                // A channel author wins over a user author. Only channels and users already cached
                // locally open a detail screen; for unknown ones the tap does nothing.
                if (!TextUtil.isBlank(item.channelAuthorId)) {
                    Channel channel = ChannelManager.instance().channelWithId(item.channelAuthorId);
                    if (channel != null) {
                        // launch channel details
                        Intent intent = new Intent(getActivity(), ChannelDetailViewActivity.class);
                        intent.putExtra("channel", channel);
                        MetricDetailPortraitContainer.this.startActivity(intent);
                    }
                }
                else if (!TextUtil.isBlank(item.authorId)) {
                    ServerUser user = UserManager.instance().userWithUserId(item.authorId);
                    if (user != null) {
                        // launch user details
                        Intent intent = new Intent(getActivity(), UserProfileViewActivity.class);
                        intent.putExtra("user", user);
                        MetricDetailPortraitContainer.this.startActivity(intent);
                    }
                }
            }
        }
    };

    private View.OnClickListener mFollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The tap toggles: a follower is asked to confirm unfollowing, anyone else follows at
        // once.
        if (mIsFollowing) {
            promptForUnfollow();
        }
        else {
        performFollow();
        }
        }
    };

    AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {

        // Latest values from onScroll, kept so the check when scrolling stops can use them.
        private int currentFirstVisibleItem;
        private int currentVisibleItemCount;
        private int currentTotalItemCount;
        private int currentScrollState;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            this.currentScrollState = scrollState;
            this.isScrollCompleted();
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
            this.currentTotalItemCount = totalItemCount;
        }

        private void isScrollCompleted() {

            // Example: with rows 10 to 14 visible out of 15, 10 + 5 >= 15, so the last row is on
            // screen. A next page is requested only when the list has stopped, rows are visible,
            // no page load is in flight and the manager reports more pages.
            boolean lastItemVisible = (currentFirstVisibleItem + currentVisibleItemCount) >= currentTotalItemCount;

            if (currentVisibleItemCount > 0
                    && currentScrollState == SCROLL_STATE_IDLE
                    && lastItemVisible
					&& mIsLoadingMore == false
                    && mEventsManager.hasMorePages()) {
                // Set before the request so later idle events cannot start a second load;
                // onDidFetchEvents clears it.
                mIsLoadingMore = true;
                requestStreamRefresh();
            }
        }
    };

    private View.OnClickListener mAvatarClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            launchViewUserSubscriptions();
        }
    };

    private View.OnClickListener mMoreInfoClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            openMoreInfoUrl();
        }
    };

    private View.OnClickListener mAddCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            promptForComment();
        }
    };

    private View.OnClickListener mLikeClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            performLike();
        }
    };

    private View.OnClickListener mFollowersCountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Opens the followers list; this listener is attached only when the subscriber count
            // is above zero.
            Intent intent = new Intent(getActivity(), MetricFollowersActivity.class);
            intent.putExtra("metric", mMetric);
            startActivity(intent);

        }
    };


    /** {  Bus Events} **/
    public static class UserRequestedUnFollowing {

    }


	/**
	 * Redraws the value header for timer metrics and reschedules itself. The fragment is held
	 * through a WeakReference so a pending callback does not keep it reachable; once it is
	 * collected, run does nothing and the loop ends.
	 */
	private static class UpdateTimers implements Runnable {

		private final WeakReference<MetricDetailPortraitContainer> fragment;

		private UpdateTimers(MetricDetailPortraitContainer fragment) {
			this.fragment = new WeakReference<>(fragment);
		}

		@Override
		public void run() {

			MetricDetailPortraitContainer frag = fragment.get();
			if (frag != null) {
				// Redraw first, then schedule the next run one second later through the fragment's
				// handler.
				frag.updateHeaderValue();
				frag.enqueueUpdateTimer();
			}

		}
	}

}
