package com.tordalor.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordalor.NumerousApplication;
import com.tordalor.R;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.models.Metric;

/**
 * Shows a metric's id and its API address, as DeveloperInfoActivity does for the user's API key.
 * One action copies the id to the clipboard; another opens the API documentation link.
 */
public class MetricDeveloperInfoActivity extends BaseActionBarActivity {

    private static final String TAG = "MetricDeveloperInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metric_developer_info);
        setTitle("Developer Info");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Metric metric = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("metric")) {
            metric = extras.getParcelable("metric");
        }

        if (metric == null) {
            Toast.makeText(this, "No Metric to view.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final String metricId = metric.id;
        String apiEndpoint = NumerousRestAdapter.apiEndpoint((NumerousApplication) getApplication());

        ((TextView) findViewById(R.id.metric_id)).setText(metricId);
        ((TextView) findViewById(R.id.api_url)).setText(apiEndpoint + "/v1/metrics/" + metricId);
        ((TextView) findViewById(R.id.events_url)).setText(apiEndpoint + "/v1/metrics/" + metricId + "/events");

        findViewById(R.id.copy_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("metric_id", metricId);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Metric id copied to clipboard.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.link_to_docs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getResources().getString(R.string.link_to_api_documentation);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }
}
