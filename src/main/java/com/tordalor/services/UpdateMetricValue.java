/*
 * Applies a metric change passed in as a Parcelable. When a newMetricValue extra is present, a
 * metric event is created through MetricEvent. When metricValueTypeChanged is true, the metric
 * itself is updated through Metrics. A DidUpdateMetricValue event then carries the created
 * StreamItem, or a NumerousError if any RetrofitError was thrown.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.MetricEvent;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.StreamItem;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidUpdateMetricValue;

import java.math.BigDecimal;

import retrofit.RetrofitError;

public class UpdateMetricValue extends IntentService {

    private static String TAG = "UpdateMetricValue";

    public UpdateMetricValue() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");
        Bundle extras = intent.getExtras();
        try {

            // Both clients are built before the extras are checked, so they are created even when
            // no metric is present.
            MetricEvent metricEventClient = new MetricEvent(getApplicationContext());
            Metrics metricClient = new Metrics(getApplicationContext());

            if (extras != null && extras.containsKey("metric")) {
                Metric metric = extras.getParcelable("metric");
                StreamItem streamItem = null;

                if (extras.containsKey("newMetricValue")) {
                    // The value travels as a string and is parsed to BigDecimal, which keeps its
                    // exact decimal digits: "12.50" stays 12.50 with scale 2.
                    BigDecimal newMetricValue = new BigDecimal(extras.getString("newMetricValue"));
                    streamItem = metricEventClient.createSync(metric.id, newMetricValue);
                }

                boolean valueTypeChanged = extras.getBoolean("metricValueTypeChanged", false);
                // The value event is sent before the metric update, so if the update fails, the
                // event already exists on the server while an error event is posted.
                if (valueTypeChanged) {
                    metricClient.updateSync(metric);
                }

                // The success event is posted even when neither action ran; streamItem is then
                // null.
                BusProvider.getInstance().post(new DidUpdateMetricValue(streamItem, null));

            } else {
                // No event is posted here.
                Log.i(TAG, "No metric passed -- cannot continue");
            }

        } catch (RetrofitError error) {
            RestError restError = new RestError(error);
            BusProvider.getInstance().post(new DidUpdateMetricValue(null, new NumerousError(restError)));
        }
    }

}
