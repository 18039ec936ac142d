/*
 * Lets the user edit a metric's more-info URL. onCreate takes the metric from the "metric" extra,
 * or shows a toast and closes if there is none. Save copies the field onto the metric, shows a
 * spinner and sends the metric through the Metrics client. The DidUpdateMetricProperties event
 * then stops the spinner and either returns the updated metric with RESULT_OK or shows an error
 * toast.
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
import com.squareup.otto.Subscribe;

public class MetricEditMoreInfoURLActivity extends BaseActionBarActivity {

    private static final String TAG = "EditMoreInfoURL";

    @InjectView(R.id.url)
    public EditText mUrl;

    private Metric mMetric;
    private Metrics mMetricClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit More Info URL");
        setContentView(R.layout.activity_edit_metric_more_info_url);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mMetricClient = new Metrics(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("metric")) {
            mMetric = extras.getParcelable("metric");
        }

        // The return is needed because finish does not stop onCreate; without it mUrl.setText
        // would dereference a null metric.
        if (mMetric == null) {
            Toast.makeText(this, "No metric to edit.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mUrl.setText(mMetric.moreURL);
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
        return super.onOptionsItemSelected(item);
    }

    // Actions

    public void save() {
        hideSoftKeyboard();

        // No input is checked here, so an empty field is sent as an empty moreURL string.
        startProgressSpinner("Saving Changes", "Please wait.");

        // The metric is modified in place before the update, so a failed request leaves the local
        // copy already changed.
        mMetric.moreURL = mUrl.getText().toString();
        mMetricClient.update(mMetric);
    }

    // Helpers

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUrl.getWindowToken(), 0);
    }

    // Events

    @Subscribe
    public void onDidUpdateMetricProperties(DidUpdateMetricProperties event) {
        Log.i(TAG, "onDidUpdateMetricProperties");
        // The spinner is stopped for both outcomes, matching the single start in save.
        stopProgressSpinner();

        // A null metric means the update failed. The activity stays open with the URL still
        // entered, so saving can be retried.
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
