/*
 * Settings screen that shows a hard-coded version label, opens DeveloperInfoActivity from the
 * developer row and edits the user's measurement system with a spinner. onCreate requests the
 * preferences from the server and shows a progress spinner. The DidFetchUserPreferences event then
 * fills mUserPreferences and selects the matching spinner entry. Only after that does a spinner
 * selection save: the lowercased value is written to Settings and sent to the server, whose reply
 * arrives as DidUpdateMeasurementSystem and is only logged.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.adapters.MeasurementUnitAdapter;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.UserPreferences;
import com.tordalor.events.DidFetchUserPreferences;
import com.tordalor.events.DidUpdateMeasurementSystem;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActionBarActivity
        implements Spinner.OnItemSelectedListener {
    private static final String TAG = "SettingsActivity";

    @InjectView(R.id.developer_row) public LinearLayout mDeveloperRow;
    @InjectView(R.id.measurement_spinner) Spinner mMeasurementSpinner;
    @InjectView(R.id.version_info) public TextView mVersionInfo;

    private MeasurementUnitAdapter mAdapter;
    /**
     * Stays false until the fetched preferences are applied, so the selection the spinner reports
     * after its adapter is set does not overwrite the server value.
     */
    private boolean mReadyToHandleMeasurementSaving = false;
    /**
     * Starts as an empty object so it is not null before the fetch; replaced by the fetched
     * preferences.
     */
    private UserPreferences mUserPreferences = new UserPreferences();
    private User mUserClient;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);
        setTitle("Settings");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set version info
        String versionName = "1.0.2";
        int versionCode = 16;
        String versionInfo = String.format("%s (%d)", versionName, versionCode);
        mVersionInfo.setText(versionInfo);

        // setup developer row tap behavior
        mDeveloperRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DeveloperInfoActivity.class);
                startActivity(intent);
            }
        });

        // set up measurement units spinner
        List<String> spinnerValues = Arrays.asList(getResources().getStringArray(R.array.measurement_system_values));
        mAdapter = new MeasurementUnitAdapter(this, spinnerValues);
        mMeasurementSpinner.setAdapter(mAdapter);
        mMeasurementSpinner.setOnItemSelectedListener(this);
        mUserId = Settings.getUserId();

        // fetch user preferences
        mUserClient = new User(getApplicationContext());
        mUserClient.fetchPreferences(mUserId);
        startProgressSpinner("Loading Settings", "Please wait.");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // handle measurement system update
        String measurementSystem = (String) parent.getItemAtPosition(pos);
        // A selection saves when the stored preference is blank or differs from the chosen item.
        // When it is blank, it is first set to the chosen item, so the equals check finds them
        // equal and the save comes from the first branch. Example: stored "imperial" and chosen
        // "metric" differ, so "metric" is saved.
        if (mReadyToHandleMeasurementSaving){
            if (measurementSystem != null && mUserPreferences != null) {
                boolean doSave = false;
                if (TextUtil.isBlank(mUserPreferences.measurementSystem)) {
                    mUserPreferences.measurementSystem = measurementSystem;
                    doSave = true;
                }
                if (!mUserPreferences.measurementSystem.equals(measurementSystem)) {
                    doSave = true;
                }
                if (doSave) {
                    // Settings and the server both receive the lowercased form, the same form
                    // updatePreferencesUi compares against.
                    String newMeasurementSystem = measurementSystem.toLowerCase();
                    Settings.setMeasurementSystem(newMeasurementSystem);
                    mUserClient.updateMeasurementSystem(mUserId, newMeasurementSystem);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    //----------------------------------------------------------------------------------------------
    // UI Update Handlers
    //----------------------------------------------------------------------------------------------
    private void updatePreferencesUi() {
        mMeasurementSpinner.setVisibility(View.VISIBLE);
        // Missing or unknown values fall back to position 0. Example: the server value "Metric"
        // lowercases to "metric" and selects position 1.
        int pos = 0;
        if (mUserPreferences.measurementSystem != null) {
            String serverSystem = mUserPreferences.measurementSystem.toLowerCase();
            Log.i(TAG, "serverSystem = " + serverSystem);
            if ("imperial".equals(serverSystem)) {
                pos = 0;
            } else if ("metric".equals(serverSystem)) {
                pos = 1;
            }
        }
        mMeasurementSpinner.setSelection(pos);
        // From here on, spinner selections count as changes and are saved.
        mReadyToHandleMeasurementSaving = true;
    }

    //----------------------------------------------------------------------------------------------
    // Event Listeners
    //----------------------------------------------------------------------------------------------
    @Subscribe
    public void onDidFetchUserPreferences(DidFetchUserPreferences event) {
        Log.i(TAG, "onDidFetchUserPreferences");
        stopProgressSpinner();
        // On a fetch error the preferences are not applied and the ready flag stays false, so
        // spinner selections are never saved.
        if (event.error == null) {
            mUserPreferences = event.preferences;
            updatePreferencesUi();
        }
    }

    @Subscribe
    public void onDidUpdateMeasurementSystem(DidUpdateMeasurementSystem event) {
        // The local Settings value was already changed in onItemSelected and is not reverted on
        // error.
        if (event.error == null) {
            Log.i(TAG, "onDidUpdateUserPreferences: success");
        } else {
            Log.i(TAG, "onDidUpdateUserPreferences: error: " + event.error.toString());
        }
    }
}
