/*
 * Shows a metric's date value as a time readout split into days, hours, minutes and seconds,
 * refreshed once a second. newInstance stores the metric in the arguments. onCreateView inflates
 * and binds the layout, reads the metric back, sets the title and first reading, then starts the
 * repeating timer. The timer runnable holds the fragment weakly and re-posts itself on a handler
 * kept in a static field, and onPause removes it from that handler.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.badoo.mobile.util.WeakHandler;
import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;

import java.lang.ref.WeakReference;

public class DateMetricDetailLandscape extends BaseFragment {

    private Metric mMetric = null;
    /**
     * Static, so every instance shares one handler; each createUpdateTimer call replaces it, and
     * both the runnable and onPause use whichever handler is current.
     */
    private static WeakHandler mUpdateTimerHandler;

    /**
     * Trims the 25-character class name to its first 23 characters, keeping the tag within
     * Android's log-tag length limit.
     */
    private static final String TAG = "DateMetricDetailLandscape".substring(0, 23);

    public static DateMetricDetailLandscape newInstance(Metric metric) {
        DateMetricDetailLandscape fragment = new DateMetricDetailLandscape();
        Bundle args = new Bundle();
        if (metric != null) {
            args.putParcelable("metric", metric);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_number_detail_date_landscape, container, false);
        ButterKnife.inject(this, rootView);

        // newInstance leaves a null metric out of the arguments, so this key is absent in that
        // case.
        if (getArguments().containsKey("metric")) {
            mMetric = getArguments().getParcelable("metric");
        }
        mMetric.init();
        mTitle.setText(mMetric.label);

        // Fills the fields at once, since the posted runnable only runs after the current
        // main-thread work finishes.
        updateTimerValue();
        createUpdateTimer();

        return rootView;
    }    

    @Override
    public void onPause() {
        super.onPause();
        if (mUpdateTimerHandler != null && mUpdateTimerRunnable != null) {
            mUpdateTimerHandler.removeCallbacks(mUpdateTimerRunnable);
        }
    }

    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.days) TextView mDays;
    @InjectView(R.id.days_subtitle) TextView mDaysSubtitle;
    @InjectView(R.id.hours) TextView mHours;
    @InjectView(R.id.minutes) TextView mMinutes;
    @InjectView(R.id.seconds) TextView mSeconds;
    @InjectView(R.id.days_container) LinearLayout mDaysContainer;
    
    //
    // Timer handling
    //
    private void createUpdateTimer() {
        // The first run is posted with no delay; each run then re-posts itself one second later.
        mUpdateTimerHandler = new WeakHandler();
        mUpdateTimerRunnable = new UpdateTimers(this);
        mUpdateTimerHandler.post(mUpdateTimerRunnable);
    }


    private UpdateTimers mUpdateTimerRunnable;

    /**
     * A static nested class with a weak reference, so a pending callback does not keep the
     * fragment reachable; once the fragment is collected, run stops re-posting and the loop ends.
     */
    private static class UpdateTimers implements Runnable {
        private final WeakReference<DateMetricDetailLandscape> fragment;
        private UpdateTimers(DateMetricDetailLandscape fragment) {
          this.fragment = new WeakReference<DateMetricDetailLandscape>(fragment);
        }

        @Override
        public void run() {
            DateMetricDetailLandscape frag = fragment.get();
            if (frag != null) {
                frag.updateTimerValue();
                mUpdateTimerHandler.postDelayed(this, 1000);
            }
        }
    }

    private void updateTimerValue() {
        String timeValue = MetricValue.timerStringForDate(mMetric.valueDateTime(), MetricValue.TimerFormat.TIME_CODE);
        // For example "2:03:04:05" splits into four parts and shows the days block with 2, 03, 04
        // and 05, while "03:04:05" splits into three and hides both days views. Any other count
        // leaves every view as it was.
        String components[] = timeValue.split(":");

        if (components.length == 4) {
            mDaysContainer.setVisibility(View.VISIBLE);
            mDaysSubtitle.setVisibility(View.VISIBLE);
            mDays.setText(components[0]);
            mHours.setText(components[1]);
            mMinutes.setText(components[2]);
            mSeconds.setText(components[3]);
        } else if (components.length == 3) {
            mDaysContainer.setVisibility(View.GONE);
            mDaysSubtitle.setVisibility(View.GONE);
            mHours.setText(components[0]);
            mMinutes.setText(components[1]);
            mSeconds.setText(components[2]);
        }        
    }
}
