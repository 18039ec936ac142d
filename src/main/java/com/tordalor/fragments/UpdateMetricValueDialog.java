/*
 * Shows a dialog for typing a new value for a metric passed in through the arguments. onCreateView
 * binds the views, shows the current value, prefixed with the currency symbol for currency
 * metrics, and pre-fills the entry field with that symbol. Pressing save turns the typed text into
 * a MetricValueChange through MetricValueSanitizer, passes it to the listener and dismisses. The
 * listener must be set with setDidChooseMetricValueListener before the click.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.activities.DidChooseMetricValueListener;
import com.tordalor.api.models.Metric;
import com.tordalor.events.MetricValueChange;
import com.tordalor.util.MetricValueSanitizer;

public class UpdateMetricValueDialog extends DialogFragment {
    private static final String METRIC_KEY = "metric";
	private static final String TAG = "UpdateValue";
    
    @InjectView(R.id.current_value) TextView mCurrentValueLabel;
    @InjectView(R.id.new_value) EditText mNewValue;
    @InjectView(R.id.button_save) Button mDone;

    private Metric metric;

    /**
     * Set only through the setter; it is not kept in the arguments, so it is null unless a caller
     * sets it.
     */
    private DidChooseMetricValueListener listener;

    public static UpdateMetricValueDialog newInstance(Metric metric) {
    	UpdateMetricValueDialog frag = new UpdateMetricValueDialog();
        Bundle args = new Bundle();
        args.putParcelable(METRIC_KEY, metric);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Update Value");
        View v = inflater.inflate(R.layout.fragment_update_metric_value, null);
        // The three view fields stay null until this runs, so it must come before any use of them
        // below.
        ButterKnife.inject(this, v);

        metric = getArguments().getParcelable(METRIC_KEY);
        metric.init();
        
        Log.i(TAG, "metric to update = " + metric.toString());
        
        StringBuffer buf = new StringBuffer();
        // Checks kind for null first; for a currency metric with value 12 the label reads the
        // symbol followed by 12, and the entry field starts with the symbol alone.
        if (metric.kind != null && metric.kind.equals("currency")) {
        	buf.append(MetricValueSanitizer.getCurrencySymbol());
            mNewValue.setText(MetricValueSanitizer.getCurrencySymbol());
            
            // Place the cursor after the currency symbol
            Editable editable = mNewValue.getText();
            // Moves the cursor to the end, after the symbol, so typed digits follow it.
            int position = editable.length();
            Selection.setSelection(editable, position);
        }
        // With a null value, the label shows only the symbol for currency metrics and is empty
        // otherwise.
        if (metric.value != null) {
            buf.append(metric.value.toString());
        }
        mCurrentValueLabel.setText(buf.toString());
        
        mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing and the dialog stays open.
				if (listener != null) {
					MetricValueChange metricValueChange = MetricValueSanitizer.inferValueChange(mNewValue.getText().toString());
					listener.didChooseValue(metricValueChange);
					dismiss();
				}
			}
		});

        return v;
    }
    
    public void setDidChooseMetricValueListener(DidChooseMetricValueListener inListener) {
    	this.listener = inListener;
    }
}
