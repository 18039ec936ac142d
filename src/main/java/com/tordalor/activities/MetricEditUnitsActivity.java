package com.tordalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tordalor.R;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.squareup.otto.Subscribe;

/**
 * Screen for editing a metric's units: the singular "unit" and the plural "units". The metric
 * arrives in the "metric" extra, and the updated copy is handed back as the activity result.
 */
public class MetricEditUnitsActivity extends BaseActionBarActivity {

    private static final String TAG = "MetricEditUnits";

    private EditText mUnitSingular;
    private EditText mUnitPlural;

    private Metric mMetric;
    private Metrics mMetricClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Units");
        setContentView(R.layout.activity_metric_edit_units);
        mUnitSingular = (EditText) findViewById(R.id.unit_singular);
        mUnitPlural = (EditText) findViewById(R.id.unit_plural);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mMetricClient = new Metrics(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("metric")) {
            mMetric = extras.getParcelable("metric");
        }

        if (mMetric == null) {
            Toast.makeText(this, "No metric to edit.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mUnitSingular.setText(mMetric.unit);
        mUnitPlural.setText(mMetric.units);
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Actions

    public void save() {
        hideSoftKeyboard();

        // Either field may be left empty, which clears that form of the unit.
        startProgressSpinner("Saving Changes", "Please wait.");

        mMetric.unit = mUnitSingular.getText().toString().trim();
        mMetric.units = mUnitPlural.getText().toString().trim();
        mMetricClient.update(mMetric);
    }

    // Helpers

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUnitSingular.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mUnitPlural.getWindowToken(), 0);
    }

    // Events

    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
        Log.i(TAG, "onDidUpdateMetricProperties");
        stopProgressSpinner();

        // A null metric means the update failed. The screen stays open so the user can retry.
        if (event.metric != null) {
            Intent i = new Intent(getApplicationContext(), DisplayMetricDetailsActivity.class);
            i.putExtra("metric", event.metric);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Error updating the metric.", Toast.LENGTH_SHORT).show();
        }
    }

}
