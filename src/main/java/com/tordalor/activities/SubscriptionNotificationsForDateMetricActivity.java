/*
 * Lets the user edit the notification settings of one metric, passed in the "metric" extra, and
 * save them through the subscription API client. onCreate builds a working NotificationSettings
 * from the metric's settings and decides whether the metric's date is still ahead. It then fills
 * seven timing rows, each pairing a label with an offset in seconds. The click handlers keep at
 * most one timing row ticked and record the last row touched. saveNotificationSettings copies the
 * checkboxes and that row into the working settings and sends them. The save result arrives as an
 * event, which either shows an error or returns the saved subscription to the caller and closes
 * the screen.
 */
package com.tordalor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.NotificationSettings;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.events.DidSaveUserSubscriptionNotificationSettings;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SubscriptionNotificationsForDateMetricActivity extends BaseActionBarActivity {

    /**
     * Android log tags are limited to 23 characters, so the simple name is cut to that length. A
     * class name shorter than 23 characters would make substring throw when the class initializes.
     */
    private static final String TAG = SubscriptionNotificationsForDateMetricActivity.class.getSimpleName().substring(0, 23);

    @InjectView(R.id.notifications_toggle) ToggleButton mNotificationsToggleButton;
    @InjectView(R.id.notifications_container) LinearLayout mNotificationsContainer;

    @InjectView(R.id.timing_rows_container) LinearLayout mTimingRowsContainer;

    // Social interaction notifications rows
    @InjectView(R.id.comments_checkbox) CheckBox mCommentsCheckbox;
    @InjectView(R.id.likes_checkbox) CheckBox mLikesCheckbox;
    @InjectView(R.id.follows_checkbox) CheckBox mFollowsCheckbox;

    // Time of event timing notifications rows
    @InjectView(R.id.time_of_event_row) RelativeLayout mTimeOfEventRow;
    @InjectView(R.id.time_of_event_label) TextView mTimeOfEventLabel;
    @InjectView(R.id.time_of_event_checkbox) CheckBox mTimeOfEventCheck;

    // For notifications timing one hour before rows
    @InjectView(R.id.one_hour_row) RelativeLayout mOneHourRow;
    @InjectView(R.id.one_hour_label) TextView mOneHourLabel;
    @InjectView(R.id.one_hour_checkbox) CheckBox mOneHourCheck;

    // For the notifications timing two hours before rows
    @InjectView(R.id.two_hour_row) RelativeLayout mTwoHourRow;
    @InjectView(R.id.two_hour_label) TextView mTwoHourLabel;
    @InjectView(R.id.two_hour_checkbox) CheckBox mTwoHourCheck;

    // For the notifications timing one day before rows
    @InjectView(R.id.one_day_row) RelativeLayout mOneDayRow;
    @InjectView(R.id.one_day_label) TextView mOneDayLabel;
    @InjectView(R.id.one_day_checkbox) CheckBox mOneDayCheck;

    // For the notifications timing two days before rows
    @InjectView(R.id.two_days_row) RelativeLayout mTwoDaysRow;
    @InjectView(R.id.two_days_label) TextView mTwoDaysLabel;
    @InjectView(R.id.two_days_checkbox) CheckBox mTwoDaysCheck;

    // For the notifications timing one week before rows
    @InjectView(R.id.one_week_row) RelativeLayout mOneWeekRow;
    @InjectView(R.id.one_week_label) TextView mOneWeekLabel;
    @InjectView(R.id.one_week_checkbox) CheckBox mOneWeekCheck;

    // For the notifications timing two week before rows
    @InjectView(R.id.two_weeks_row) RelativeLayout mTwoWeeksRow;
    @InjectView(R.id.two_weeks_label) TextView mTwoWeeksLabel;
    @InjectView(R.id.two_weeks_checkbox) CheckBox mTwoWeeksCheck;

    // View spacers for UI states
    @InjectView(R.id.spacer1) View mSpacer1;
    @InjectView(R.id.spacer2) View mSpacer2;

    /**
     * The seven timing rows in display order, built in onCreate; every lookup by row id or
     * checkbox id walks this list.
     */
    private List<ValueRow> mValueRows;

    private Metric mMetric;
    private DateTime mTargetDate;
    /**
     * True when the metric's date is later than now. It selects the future label array and stores
     * the timing in notifyWhenBelow; otherwise the past labels and notifyWhenAbove are used.
     */
    private boolean mTargetDateIsFuture;
    private UserMetricSubscriptions mUserSubscriptionApiClient;
    /**
     * Settings object edited by this screen. It is built in onCreate from the metric's settings,
     * or is a fresh instance when the metric has none. The toggle and save change it, and it is
     * what gets sent.
     */
    private NotificationSettings mProvisionalNotificationSettings;

    // Track the currently active row for time notifications. This is set by the
    // row and checkbox click handlers.
    private ValueRow mCurrentActiveRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notifications");
        setContentView(R.layout.activity_subscription_notifications_for_date);

        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Bundle extras = getIntent().getExtras();
        // Without this extra, mMetric stays null and the screen closes just below.
        if (extras != null && extras.containsKey("metric")) {
            mMetric = extras.getParcelable("metric");
        }

        if (mMetric == null) {
            Toast.makeText(this, "No Metric to view.", Toast.LENGTH_SHORT).show();
            // finish does not end onCreate, so the return is needed to skip the code below that
            // dereferences mMetric.
            finish();
            return;
        }

        this.mUserSubscriptionApiClient = new UserMetricSubscriptions(this.getApplicationContext());

        Log.i(TAG, mMetric.toString());

        if (mMetric.notificationSettings != null) {
            this.mProvisionalNotificationSettings = new NotificationSettings(mMetric.notificationSettings);
        }
        else {
            this.mProvisionalNotificationSettings = new NotificationSettings();
        }

        // Attached before updateUiForInitialState sets the toggle, so that call also runs the
        // visibility changes. CompoundButton notifies only on a real change, so setting an
        // unchecked toggle to false leaves the containers as the layout defines them.
        mNotificationsToggleButton.setOnCheckedChangeListener(mNotificationsToggled);

        mTargetDate = mMetric.valueDateTime();
        // A metric dated exactly now counts as past, because isBefore is strict.
        mTargetDateIsFuture = DateTime.now().isBefore(mTargetDate);

        // Indexes 0 to 6 are read, so each string array must hold at least seven entries.
        String[] labels;
        if (mTargetDateIsFuture) {
            labels = getResources().getStringArray(R.array.future_date_notifications);
        }
        else {
            labels = getResources().getStringArray(R.array.past_date_notifications);
        }

        // Each row's seconds is its offset from the event: 0, 3600 (one hour), 7200, 86400 (one
        // day), 172800, 604800 (one week) and 1209600. These are the numbers save writes and the
        // initial state matches against.
        mValueRows = new ArrayList<>(7);
        ValueRow newRow = new ValueRow(R.id.time_of_event_row,
                                       R.id.time_of_event_label,
                                       R.id.time_of_event_checkbox,
                                       labels[0],
                                       0);

        mValueRows.add(newRow);
        newRow = new ValueRow(R.id.one_hour_row,
                R.id.one_hour_label,
                R.id.one_hour_checkbox,
                labels[1],
                3600);
        mValueRows.add(newRow);

        newRow = new ValueRow(R.id.two_hour_row,
                R.id.two_hour_label,
                R.id.two_hour_checkbox,
                labels[2],
                7200);
        mValueRows.add(newRow);


        newRow = new ValueRow(R.id.one_day_row,
                R.id.one_day_label,
                R.id.one_day_checkbox,
                labels[3],
                60 * 60 * 24);
        mValueRows.add(newRow);


        final long twoDays = 60 * 60 * 24 * 2;
        newRow = new ValueRow(R.id.two_days_row,
                R.id.two_days_label,
                R.id.two_days_checkbox,
                labels[4],
                (int)twoDays);

        mValueRows.add(newRow);

        final long oneWeek = 60 * 60 * 24 * 7;
        newRow = new ValueRow(R.id.one_week_row,
                R.id.one_week_label,
                R.id.one_week_checkbox,
                labels[5],
                (int)oneWeek);
        mValueRows.add(newRow);


        // The cast applies to oneWeek before the multiply, so this is 604800 * 2 = 1209600 in int
        // arithmetic, well within range.
        newRow = new ValueRow(R.id.two_weeks_row,
                R.id.two_weeks_label,
                R.id.two_weeks_checkbox,
                labels[6],
                (int)oneWeek * 2);
        mValueRows.add(newRow);

        // Now we have our row setup (pun intended) let's make some changes!
        initializeRowLabels();
        // Runs only after mValueRows is complete, because it loops over every row to restore the
        // ticked one.
        updateUiForInitialState();
    }

    private void updateUiForInitialState() {

        if (mProvisionalNotificationSettings.notificationsEnabled == true) {
            mNotificationsToggleButton.setChecked(Boolean.TRUE);
        }
        else {
            mNotificationsToggleButton.setChecked(Boolean.FALSE);
        }

        // TODO: replace with better looking checks
        if (mProvisionalNotificationSettings.notifyOnFollow) {
            mFollowsCheckbox.setChecked(true);
        }

        if (mProvisionalNotificationSettings.notifyOnLike) {
            mLikesCheckbox.setChecked(true);
        }

        if (mProvisionalNotificationSettings.notifyOnComment) {
            mCommentsCheckbox.setChecked(true);
        }

        // Restore the row selection from the saved timing value
        for (ValueRow _row : mValueRows) {
            // Rows are matched against the side chosen by the date, so a future date with
            // notifyWhenBelow 86400 ticks only the one-day row. Distinct offsets mean at most one
            // row matches.
            BigDecimal target;
            if (mTargetDateIsFuture) {
                target = this.mProvisionalNotificationSettings.notifyWhenBelow;
            }
            else {
                target = this.mProvisionalNotificationSettings.notifyWhenAbove;
            }

            // A null value returns from the whole method and leaves every row unticked; the social
            // checkboxes have already been set by then.
            if (target == null) {
                return;
            }
            // intValueExact throws ArithmeticException when the stored value has a fraction or
            // exceeds int range. Restoring a tick does not set mCurrentActiveRow.
            if (target.intValueExact() == _row.seconds) {
                final CheckBox checkmark = (CheckBox)findViewById(_row.checkBoxId);
                checkmark.setChecked(true);
            }
        }
    }

    /**
     * Iterate over the array of value row definitions and initialize the row labels.
     */
    private void initializeRowLabels() {
        for (ValueRow _row : mValueRows) {
            // Rows whose label id is not found in the layout are skipped instead of failing.
            final View _view = findViewById(_row.labelId);
            if (_view != null) {
                ((TextView) _view).setText(_row.labelText);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.metric_notifications_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // This only starts the request; the screen stays open until the result event
                // arrives. Every item still falls through to super, which supplies the return
                // value.
                saveNotificationSettings();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the social interaction rows. This is used to toggle the setting for the
     * field corresponding to the row that was clicked.
     */
    public void socialInteractionRowClick(final View view) {

        // The three checks are independent ifs, and an id matching none of the containers changes
        // nothing.
        if (view.getId() == R.id.comments_container) {
            mCommentsCheckbox.toggle();
        }
        if (view.getId() == R.id.likes_container) {
            mLikesCheckbox.toggle();
        }
        if (view.getId() == R.id.follows_container) {
            mFollowsCheckbox.toggle();
        }
    }

    /**
     * Toggles the checkbox of the clicked row, and ticking it also unticks every other row. The
     * row becomes the active row even when it is being unticked. A view id matching no row does
     * nothing.
     */
    public void timeRowClick(final View view) {

        // Find the row that was clicked
        ValueRow row = null;
        for (final ValueRow _row : mValueRows) {
            if (view.getId() == _row.rowId) {
                row = _row;
                mCurrentActiveRow = row;
                break;
            }
        }

        if (row != null) {
            // Get the checkbox for that row
            CheckBox checkmark;
            checkmark = (CheckBox)findViewById(row.checkBoxId);
            if (checkmark != null) {
                // Toggle the checked state
                if (checkmark.isChecked()) {
                    checkmark.setChecked(false);
                }
                else {
                    checkmark.setChecked(true);

                    // Uncheck all the rows other than the current row
                    for (final ValueRow _row : mValueRows) {
                        // Rows are compared by checkbox id. setChecked from code fires no click,
                        // so these changes never reach checkboxClick or move the active row.
                        if (row.checkBoxId != _row.checkBoxId) {
                            checkmark = (CheckBox) findViewById(_row.checkBoxId);
                            checkmark.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The platform has already toggled the checkbox before onClick runs, so isChecked reports the
     * new state. Unchecking only records that row as the active row.
     */
    public void checkboxClick(final View view) {
        CheckBox checkmark = (CheckBox)view;

        // Find the row corresponding to the click; ticked or not, it becomes the active row, so
        // saving an unticked row clears its timing value
        ValueRow row = null;
        // A checkbox id matching no row leaves row null and the active row unchanged, and nothing
        // else happens.
        for (final ValueRow _row : mValueRows) {
            if (checkmark.getId() == _row.checkBoxId) {
                row = _row;
                mCurrentActiveRow = row;
                break;
            }
        }

        // If we checked it - uncheck all the rows other than the current row
        if (checkmark.isChecked() && row != null) {
            for (final ValueRow _row : mValueRows) {
                if (row.rowId != _row.rowId) {
                    checkmark = (CheckBox) findViewById(_row.checkBoxId);
                    checkmark.setChecked(false);
                }
            }
        }
    }

    /**
     * Besides hiding or showing the settings, this records the enabled flag in the working
     * settings, which is what save sends.
     */
    private void toggleNotifications(boolean visible) {
        mNotificationsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible == true) {
            mProvisionalNotificationSettings.notificationsEnabled = true;
        }
        else {
            mProvisionalNotificationSettings.notificationsEnabled = false;
        }
    }

    /**
     * The spacers follow the same visibility as the notification container.
     */
    private void toggleSpacers(boolean visible) {
        mSpacer1.setVisibility( visible ? View.VISIBLE : View.GONE);
        mSpacer2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toggleTimingRows(boolean visible) {
        mTimingRowsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every real change of the toggle, whether from a tap or from setChecked in
     * updateUiForInitialState. The container, timing rows and spacers are always shown or hidden
     * together.
     */
    CompoundButton.OnCheckedChangeListener mNotificationsToggled = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
                toggleNotifications(true);
                toggleTimingRows(true);
                toggleSpacers(true);
            }
            else {
                toggleNotifications(false);
                toggleTimingRows(false);
                toggleSpacers(false);
            }
        }
    };

    /**
     * Describes one timing row: the ids of its row, label and checkbox views, its label text, and
     * the offset in seconds that identifies it in the saved settings.
     */
    private static class ValueRow {
        public int rowId;
        public int labelId;
        public int checkBoxId;
        public String labelText;
        public int seconds;

        public ValueRow (final int rowId, final int labelId, final int checkBoxId, final String labelText, final int seconds) {
            this.rowId = rowId;
            this.labelId = labelId;
            this.checkBoxId = checkBoxId;
            this.labelText = labelText;
            this.seconds = seconds;
        }
    }

    /*
        Save handlers
     */

    /**
     * Inspect the state of the UI and update the provisional notification settings model object,
     * then save the updated settings.
     */
    private void saveNotificationSettings() {

        // The spinner is stopped only in onDidSaveUserSubscriptionNotificationSettings.
        startProgressSpinner("Saving settings", "Please wait ...");

        if (mCurrentActiveRow != null) {
            // A row that was picked and then unticked saves no reminder.
            boolean ticked = ((CheckBox) findViewById(mCurrentActiveRow.checkBoxId)).isChecked();
            // Example: a future date with the one-hour row ticked gives notifyWhenBelow 3600 and
            // notifyWhenBelowSet true, and sets the above fields to false and zero. The same row
            // unticked gives null and false.
            BigDecimal seconds = ticked ? BigDecimal.valueOf(mCurrentActiveRow.seconds) : null;

            // Only the side chosen by the date receives the value, and the other side is reset.
            // After this block, at most one side is marked set.
            if (mTargetDateIsFuture) {
                mProvisionalNotificationSettings.notifyWhenBelow = seconds;
                mProvisionalNotificationSettings.notifyWhenBelowSet = ticked;
                mProvisionalNotificationSettings.notifyWhenAboveSet = false;
                mProvisionalNotificationSettings.notifyWhenAbove = BigDecimal.ZERO;
            } else {
                mProvisionalNotificationSettings.notifyWhenAbove = seconds;
                mProvisionalNotificationSettings.notifyWhenAboveSet = ticked;
                mProvisionalNotificationSettings.notifyWhenBelowSet = false;
                mProvisionalNotificationSettings.notifyWhenBelow = BigDecimal.ZERO;
            }
        }

        // The social flags are read from the checkboxes on every save, whether or not
        // notifications are enabled.
        mProvisionalNotificationSettings.notifyOnComment = mCommentsCheckbox.isChecked();
        mProvisionalNotificationSettings.notifyOnLike = mLikesCheckbox.isChecked();
        mProvisionalNotificationSettings.notifyOnFollow = mFollowsCheckbox.isChecked();

        // The subscription is tied to the metric's id and to the id returned by
        // Settings.getUserId.
        UserSubscription toSave = mProvisionalNotificationSettings.toUserSubscription(mMetric.id, Settings.getUserId());
        // Nothing is returned here; completion is handled in the @Subscribe method below.
        this.mUserSubscriptionApiClient.update(toSave);
    }

    /**
     * On error, a modal alert is shown and the screen stays open with its edits in place. On
     * success, the saved subscription is returned to the caller under "notificationSettings" with
     * RESULT_OK, and the activity finishes.
     */
    @Subscribe
    public void onDidSaveUserSubscriptionNotificationSettings(DidSaveUserSubscriptionNotificationSettings event) {
        Log.i(TAG, "onDidSaveUserSubscriptionNotificationSettings");

        stopProgressSpinner();

        if (event.error != null) {

            AlertDialog errorDialog = AlertUtil.createModalAlert(this, event.error);
            errorDialog.show();
        }
        else {


            Toast.makeText(getApplicationContext(), "Settings saved.", Toast.LENGTH_SHORT).show();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("notificationSettings", event.subscription);
            setResult(Activity.RESULT_OK, resultIntent);

            finish();
        }
    }
}
