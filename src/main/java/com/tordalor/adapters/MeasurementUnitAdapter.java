package com.tordalor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner rows for the measurement systems; each item is the system's name as a String.
 */
public class MeasurementUnitAdapter extends ArrayAdapter<String> {

    public MeasurementUnitAdapter(Context context, List<String> values) {
        super(context, android.R.layout.simple_spinner_item, values);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
