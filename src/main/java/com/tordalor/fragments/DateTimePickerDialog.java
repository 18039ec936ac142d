/*
 * Lets the user pick a date and time in a dialog and hands the result to a listener. The starting
 * moment travels through the arguments as epoch milliseconds, and onCreateView rebuilds mDateTime
 * from it and seeds both pickers. Each picker callback replaces mDateTime, and the Done button
 * passes the current value to the listener and dismisses.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.tordalor.R;
import com.tordalor.activities.DidChooseDateListener;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

public class DateTimePickerDialog extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private DateTime mDateTime;
    private DidChooseDateListener listener;
    private Button mDoneButton;

    private final static String ARG_KEY = "datetime";

    public static DateTimePickerDialog newInstance(DateTime dateTime) {
        DateTimePickerDialog dateDialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        // A null start falls back to the current moment, so the arguments always carry a value.
        if (dateTime == null) {
          dateTime = DateTime.now();
        }
        args.putLong(ARG_KEY, dateTime.getMillis());
        dateDialog.setArguments(args);
        return dateDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Choose a Date & Time");
        mDateTime = new DateTime(getArguments().getLong(ARG_KEY));
        View rootView = inflater.inflate( R.layout.fragment_date_time_dialog, null);

        mDoneButton = (Button) rootView.findViewById(R.id.close_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the button does nothing and the dialog stays open.
                if (listener != null) {
                    listener.didChooseDate(mDateTime);
                    dismiss();
                }
            }
        });

        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        // DatePicker months count from 0 while Joda's count from 1, so March (3) goes in as 2;
        // onDateChanged adds the 1 back.
        datePicker.init(
                mDateTime.getYear(), mDateTime.getMonthOfYear() - 1, mDateTime.getDayOfMonth(), this);
        datePicker.setCalendarViewShown(false);

        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(mDateTime.getHourOfDay());
        timePicker.setCurrentMinute(mDateTime.getMinuteOfHour());

        return rootView;
    }

    public void setDidChooseDateListener(DidChooseDateListener callback) {
        listener = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has already set the starting hour and minute, so
        // those initial setter calls reach no listener.
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Rebuilt from the picker fields, so seconds and milliseconds become zero, whereas
        // onTimeChanged keeps them.
        mDateTime = new DateTime(year, month + 1, day, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        MutableDateTime newDateTime = mDateTime.toMutableDateTime();
        newDateTime.setHourOfDay(hourOfDay);
        newDateTime.setMinuteOfHour(minute);

        mDateTime = newDateTime.toDateTime();
    }
}
