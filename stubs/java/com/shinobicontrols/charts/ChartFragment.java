/*
 * Stand-in for ShinobiCharts' ChartFragment (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a framework Fragment (SimpleChartActivity finds it through
 * getFragmentManager()) whose view is a ChartView.
 */
package com.shinobicontrols.charts;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChartFragment extends Fragment {
    private ChartView mChartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return chartView(inflater.getContext());
    }

    public ShinobiChart getShinobiChart() {
        return chartView(getActivity()).getShinobiChart();
    }

    private ChartView chartView(Context context) {
        if (mChartView == null) {
            mChartView = new ChartView(context);
        }
        return mChartView;
    }
}
