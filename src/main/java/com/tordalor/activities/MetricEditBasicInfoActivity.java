/*
 * Lets the user edit a metric's label and description. onCreate reads the metric from the
 * launching intent's "metric" extra and fills both fields, or shows a toast and closes if no
 * metric was passed. Save from the menu checks the title, copies both fields onto the metric,
 * starts a progress spinner and sends the metric through the Metrics client. The result arrives as
 * a DidUpdateMetricProperties event, whose handler stops the spinner and then either returns the
 * updated metric to the caller or shows an error.
 */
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidUpdateMetricProperties;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

public class MetricEditBasicInfoActivity extends BaseActionBarActivity {

    private static final String TAG = "MetricEditInfo";

    @InjectView(R.id.title)
    public EditText mTitle;
    @InjectView(R.id.description) public EditText mDescription;

    private Metric mMetric;
    private Metrics mMetricClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Title & Description");
        setContentView(R.layout.activity_edit_metric_title_and_description);
        // Injection has to follow setContentView, because the fields are looked up in the inflated
        // layout.
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mMetricClient = new Metrics(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("metric")) {
            mMetric = extras.getParcelable("metric");
        }

        // finish does not end onCreate, so the return is needed; without it the setText calls
        // below would dereference a null metric.
        if (mMetric == null) {
            Toast.makeText(this, "No metric to edit.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mTitle.setText(mMetric.label);
        mDescription.setText(mMetric.description);
    }

    // Actions

    public void save() {
        hideSoftKeyboard();

        String title = mTitle.getText().toString();

        // A blank title leaves the metric unchanged and sends nothing. An empty description is
        // accepted.
        if (TextUtil.isBlank(title)) {
            Toast.makeText(getApplicationContext(), "Please enter a title.", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner stays up until onDidUpdateMetricProperties stops it, so every update has
            // to end in that event.
            startProgressSpinner("Saving Changes", "Please wait.");
            // The metric is changed in place before the request is sent, so after a failed update
            // it still holds the edited values.
            mMetric.label = mTitle.getText().toString();
            mMetric.description = mDescription.getText().toString();
            mMetricClient.update(mMetric);
        }
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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

        // Save also falls through to super, so the superclass's return value decides whether the
        // item counts as handled.
        return super.onOptionsItemSelected(item);
    }

    // Helpers

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mDescription.getWindowToken(), 0);
    }

    // Events

    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
        Log.i(TAG, "onDidUpdateMetricProperties");
        stopProgressSpinner();

        // A null metric in the event counts as a failed update. The screen stays open with the
        // edits intact, so the user can save again.
        if (event.metric != null) {
            // The updated metric goes back under the same "metric" key with RESULT_OK, for the
            // activity that started this one.
            Intent i = new Intent(getApplicationContext(), DisplayMetricDetailsActivity.class);
            i.putExtra("metric", event.metric);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Error updating the metric.", Toast.LENGTH_SHORT).show();
        }
    }

}
