/*
 * Screen for building a countdown ("timer") Number: the user picks a date and time, enters a title
 * and description, toggles public or private, and picks a background photo. Form state is kept in
 * mInstanceData, which goes to the photo prompt and is read back from the "builder" extra in
 * onCreate. Create validates the form, builds a MetricCreateBody and starts the CreateMetric
 * service under a progress spinner. The @Subscribe handlers then react to the service's result
 * events, uploading a local photo or going to the dashboard. Touching a text field hides the other
 * views and uncenters the value container; IME done or back restores them.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.MetricPhoto;
import com.tordalor.api.models.MetricCreateBody;
import com.tordalor.api.models.MetricValue;
import com.tordalor.events.DidCreateMetric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.tordalor.events.DidUpdateUserPreferences;
import com.tordalor.fragments.ChooseMetricPhotoPrompt;
import com.tordalor.fragments.DateTimePickerDialog;
import com.tordalor.intent.CountdownBuilderData;
import com.tordalor.picasso.DimTransformation;
import com.tordalor.services.CreateMetric;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.StaticBackgroundUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;
import com.tordalor.views.EditTextBackEvent;
import com.tordalor.views.EditTextImeBackListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * The date picker reports back through didChooseDate, and the back key pressed in either text
 * field arrives through onImeBack.
 */
public class CountdownTimerEventBuilderActivity extends BaseEventBuilderActivity
    implements DidChooseDateListener , EditTextImeBackListener {

    /**
     * These fields are null until ButterKnife.inject runs in onCreate, so no method that touches
     * them may run earlier.
     */
    @InjectView(R.id.avatar) CircleImageView mAvatar;
    @InjectView(R.id.date_picker_prompt) TextView mDatePickerPrompt;
    @InjectView(R.id.title_prompt) EditTextBackEvent mTitle;
    @InjectView(R.id.description) EditTextBackEvent mDescription;
    @InjectView(R.id.privacy_icon) ImageView mPrivacyIcon;
    @InjectView(R.id.privacy_label) TextView mPrivacyLabel;
    @InjectView(R.id.privacy_container) LinearLayout mPrivacyContainer;
    @InjectView(R.id.camera) ImageView mCamera;
    @InjectView(R.id.container) RelativeLayout mContainer;
    @InjectView(R.id.photo_container) RelativeLayout mPhotoContainer;
    @InjectView(R.id.value_container) LinearLayout mValueContainer;
    @InjectView(R.id.background) ImageView mBackground;

    private static final String TAG = "TimerEventBuilder";

    /**
     * Stays null until a date is chosen or a positive millis arrives in the builder data;
     * isFormValid blocks creation while it is null.
     */
    private DateTime mChosenDate;
    /**
     * Defaults to public. It is overwritten by builder data and flipped by each click on the
     * privacy container.
     */
    private boolean mIsPublic = true;

    private MetricPhoto mMetricPhotoClient;
    private Drawable mPrivateIcon;
    private Drawable mPublicIcon;

    protected Picasso mPicasso;
    /**
     * Carries the title, description, date millis, privacy, photo choice and dashboard page across
     * the photo prompt round trip.
     */
    private CountdownBuilderData mInstanceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(null);
        setContentView(R.layout.activity_countdown_event_builder);

        // Must follow setContentView, because the lookups search the inflated layout.
        ButterKnife.inject(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

        // Without a "builder" extra, the form starts with the "stopwatch" background.
        mInstanceData = new CountdownBuilderData();
        mInstanceData.photoId = "stopwatch";

        Bundle extras = getIntent().getExtras();
        if (extras != null ) {
            if (extras.containsKey("builder")) {
                CountdownBuilderData builderData = extras.getParcelable("builder");
                // Replaces the defaults wholesale, so photoId is whatever the builder carried,
                // possibly null.
                mInstanceData = builderData;

                if (mInstanceData.title != null) {
                    mTitle.setText(mInstanceData.title);
                }
                // A millis of 0 or less means no date, leaving mChosenDate null and the prompt
                // text untouched.
                if (mInstanceData.millis > 0) {
                    mChosenDate = new DateTime(mInstanceData.millis);
                }
                if (builderData.description != null) {
                    mDescription.setText(builderData.description);
                }

                mIsPublic = mInstanceData.isPublic;
            }
            // The page is read even without builder data; it is forwarded to CreateMetric and to
            // the dashboard.
            if (extras.containsKey("page")) {
                mInstanceData.page = extras.getInt("page");
            }
        }
        updateUi();

        mMetricPhotoClient = new MetricPhoto(getApplicationContext());

        mPicasso
                .load(Settings.getPhotoURL())
                .noFade()
                .into(mAvatar);

        // hide/show edittexts on IME hide/show
        mTitle.setOnEditTextImeBackListener(this);
        mTitle.setOnEditorActionListener(imeActionListener);
        // The touch listener hides the other views when a field is touched; see touchListener.
        mTitle.setOnTouchListener(touchListener);
        mDescription.setOnEditTextImeBackListener(this);
        mDescription.setOnEditorActionListener(imeActionListener);
        mDescription.setOnTouchListener(touchListener);


        mDatePickerPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTimePrompt();
            }
        });
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoSourcePrompt();
            }
        });

        // Both icons must be loaded before updateUiForPrivacy, which sets one of them on
        // mPrivacyIcon.
        mPrivateIcon = getResources().getDrawable(R.drawable.eye_light);
        mPublicIcon = getResources().getDrawable(R.drawable.eye_dark);
        mPrivacyContainer.setOnClickListener(mTogglePrivacyListener);
        updateUiForPrivacy();
    }

    // update UI to reflect a change in privacy/visibility
    private void updateUiForPrivacy() {
        if (mIsPublic) {
            mPrivacyIcon.setImageDrawable(mPublicIcon);
            mPrivacyLabel.setText("Public");
        } else {
            mPrivacyIcon.setImageDrawable(mPrivateIcon);
            mPrivacyLabel.setText("Private");
        }
    }

    /**
     * Undoes titleFocused and descriptionFocused by showing every view they hid.
     */
    private void allViewsVisible() {
        mPhotoContainer.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mAvatar.setVisibility(View.VISIBLE);
        mDatePickerPrompt.setVisibility(View.VISIBLE);
        mDescription.setVisibility(View.VISIBLE);

        // center view again
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mValueContainer.getLayoutParams();
        // This restores the centering that adjustCentering removes.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mValueContainer.setLayoutParams(lp);
    }

    /**
     * Clearing focus removes the cursor, so the next touch on a field goes through touchListener
     * again.
     */
    private void allEditTextsNoCursor() {
        mTitle.clearFocus();
        mDescription.clearFocus();
    }

    // implement EditTextImeBackListener
    // if back button hit while in an edittext, it hides keyboard
    // so we need to reset ui back to normal
    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        // The keyboard is already gone here, so only the layout and focus need resetting.
        allViewsVisible();
        allEditTextsNoCursor();
    }

    /**
     * Leaves only the title and the value container visible while the title is edited.
     */
    private void titleFocused() {
        mDatePickerPrompt.setVisibility(View.GONE);
        mPhotoContainer.setVisibility(View.GONE);
        mDescription.setVisibility(View.GONE);
        mAvatar.setVisibility(View.GONE);

        adjustCentering();
    }

    private void descriptionFocused() {
        mDatePickerPrompt.setVisibility(View.GONE);
        mPhotoContainer.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mAvatar.setVisibility(View.GONE);

        adjustCentering();
    }

    /**
     * Dropping the center rule lets mValueContainer fall back to its other layout rules while a
     * field is edited. allViewsVisible adds the rule back.
     */
    private void adjustCentering() {
        // removeRule is only available from API 17;
        // older versions clear the rule by setting it to 0
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mValueContainer.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        }
        mValueContainer.setLayoutParams(lp);
    }

    private void dateTimePrompt() {
        // Passes the current date, which is null on first use, as the picker's starting value. The
        // result comes back in didChooseDate.
        DateTimePickerDialog frag = DateTimePickerDialog.newInstance(mChosenDate);
        frag.setDidChooseDateListener(this);
        frag.show(getSupportFragmentManager(), "picker");
    }

    private void photoSourcePrompt() {
        // Copies the form into mInstanceData before the prompt gets it, so the values survive when
        // the builder is reopened with them as its "builder" extra.
        mInstanceData.title = mTitle.getText().toString();
        mInstanceData.description = mDescription.getText().toString();
        // With no date chosen, any earlier millis is kept as it is.
        if (mChosenDate != null) {
            mInstanceData.millis = mChosenDate.getMillis();
        }
        mInstanceData.isPublic = mIsPublic;

        ChooseMetricPhotoPrompt promptFrag = ChooseMetricPhotoPrompt
                .newInstance(null, "com.tordalor.intent.actions.RETURN_TO_COUNTDOWN_BUILDER", mInstanceData);
        FragmentManager fm = getSupportFragmentManager();
        promptFrag.show(fm, "photo");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.countdown_event_builder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // After createNumber, the call still falls through to the superclass handler.
            case R.id.action_create:
                createNumber();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void privacyToggleClicked(View view) {
        ((ToggleButton) view).isChecked();
    }

    TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done hides the keyboard and restores the full layout, and returns true to consume
            // the action. Any other action returns false and gets default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                allViewsVisible();
                allEditTextsNoCursor();
                return true;
            }
            return false;
        }
    };

    /**
     * The date is checked first, and the title only when a date exists, so at most one alert
     * shows. If both are missing, only "Missing Date/Time" appears.
     */
    private boolean isFormValid() {
        boolean valid = true;

        if (mChosenDate == null) {
            valid = false;
            AlertUtil.createModalAlert(this, "Missing Date/Time",
                    "Please choose a date/time for your Number.").show();
        }
        else {
            String title = mTitle.getText().toString();
            if (TextUtil.isBlank(title)) {
                valid = false;
                AlertUtil.createModalAlert(this, "Missing Title",
                        "Please enter a title for your Number.").show();
            }
        }

        return valid;
    }

    /**
     * Validates, fills a MetricCreateBody from the form, and hands it to the CreateMetric service.
     * The spinner started here is stopped only by one of the event handlers below.
     */
    private void createNumber() {
        if (!isFormValid()) {
            return;
        }

        FlurryAgent.logEvent("new number: create");

        MetricCreateBody body = new MetricCreateBody();
        body.kind = "timer";
        body.label = mTitle.getText().toString();
        body.description = mDescription.getText().toString();
        body.ownerId = Settings.getUserId();
        // The value is whole seconds since the epoch, since long division drops the remainder; for
        // example, 1700000001500 ms becomes 1700000001.
        body.value = new BigDecimal(mChosenDate.getMillis() / 1000);
        // Privacy is sent twice: as a boolean and as a "public" or "private" string.
        body.isPrivate = !mIsPublic;
        body.visiblity = mIsPublic ? "public" : "private";

        // photoId always wins when set. With neither photoId nor photoPath, "stopwatch" is used.
        // With only photoPath, no photoId is sent and the file is uploaded after the create
        // succeeds.
        if (mInstanceData.photoId == null && mInstanceData.photoPath == null) {
            body.photoId = "stopwatch";
        }
        if (mInstanceData.photoId != null) {
            body.photoId = mInstanceData.photoId;
        }

        startProgressSpinner("Creating your Number", "Please wait.");
        Intent intent = new Intent(this, CreateMetric.class);
        intent.putExtra("metricCreateBody", body);
        // The page travels with the request so the flow can return to the same dashboard page.
        intent.putExtra("page", mInstanceData.page);
        startService(intent);
    }

    // update foreground and background components to reflect
    // chosen time and photo
    private void updateUi() {
        // Loads the static background for the key, dimmed by the 0.6 factor.
        if (mInstanceData.photoId != null) {
            mPicasso
                .load(StaticBackgroundUtil.getDrawableForKey(mInstanceData.photoId))
                .transform(new DimTransformation(getApplicationContext(), 0.6f))
                .into(mBackground);
        }
        // If both photoId and photoPath are set, this later request replaces the earlier one,
        // because Picasso keeps one request per target. A failed file load shows the stopwatch
        // background.
        if (mInstanceData.photoPath != null) {
            String path = String.format("file://%s", mInstanceData.photoPath);
            mPicasso
                .load(path)
                .error(StaticBackgroundUtil.getDrawableForKey("stopwatch"))
                .transform(new DimTransformation(getApplicationContext(), 0.6f))
                .into(mBackground);
        }

        // Shows the long form of the time remaining to the chosen date, and makes sure the title
        // and description are visible.
        if (mChosenDate != null) {
            String remaining =  MetricValue
                    .timerStringForDate(mChosenDate, MetricValue.TimerFormat.LONG);
            mDatePickerPrompt.setText(remaining);
            mTitle.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.VISIBLE);
        }
    }

    // DidChooseDateListener api
    @Override
    public void didChooseDate(DateTime datetime) {
        // Stores the picked date and refreshes the prompt text and background through updateUi.
        mChosenDate = datetime;
        Log.i(TAG, String.format("Chosen datetime: %s", TimeUtil.toISO8601(datetime)));
        updateUi();
    }

    /**
     * Each click flips the flag and redraws the icon and label.
     */
    View.OnClickListener mTogglePrivacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mIsPublic = !mIsPublic;
            updateUiForPrivacy();
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the view id tells the two fields apart, since both share this listener.
            if (view.getId() == R.id.title_prompt) {
                titleFocused();
            }
            else if (view.getId() == R.id.description) {
                descriptionFocused();
            }
            // Returning false lets the EditText still handle the touch, so it gains focus and the
            // keyboard as usual.
            return false;
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing dashboard in the task, and finish removes this
     * builder so back does not return to it.
     */
    private void goToDashboard() {
        Intent dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dashboard.putExtra("page", mInstanceData.page);
        startActivity(dashboard);
        finish();
    }

    /*
    * METHODS TO HANDLE SERVICE RESPONSE
    */
    @Subscribe
    public void onDidCreateMetric(DidCreateMetric event) {
        Log.i(TAG, "onDidCreateMetric");
        // On error the spinner stops and the message shows, leaving the form open for another try.
        if (event.error != null) {
            stopProgressSpinner();
            AlertUtil.createModalAlert(this, event.error).show();
        }
        else {
            // create was successful
            if (mInstanceData.photoPath != null) {
                // On success with a local photo, the spinner stays up and the screen stays open,
                // so the upload can finish. A later event handler stops the spinner.
                mMetricPhotoClient.uploadPhoto(event.metric, new File(mInstanceData.photoPath));
            }
            else {
                stopProgressSpinner();
                goToDashboard();
            }
        }
    }

    /**
     * Stops the spinner in every case, then alerts on error or leaves for the dashboard.
     */
    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
        Log.i(TAG, "onDidUpdateMetricProperties");
        stopProgressSpinner();
        if (event.error != null) {
            AlertUtil.createModalAlert(this, event.error).show();
        } else {
            goToDashboard();
        }
    }

    /**
     * Handled the same way as a properties update: the spinner stops, then an error alert shows or
     * the dashboard opens.
     */
    @Subscribe
    public void onDidUpdateUserPreferences(DidUpdateUserPreferences event) {
        Log.i(TAG, "onDidUpdateUserPreferences");
        stopProgressSpinner();
        if (event.error != null) {
            AlertUtil.createModalAlert(this, event.error).show();
        }
        else {
            goToDashboard();
        }
    }

}
