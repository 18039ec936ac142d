/*
 * Shows every metric from SubscriptionDataSource as tiles in a GridView sized so all of them fit
 * on one screen, and opens the detail screen for a tapped tile. onCreate computes the tile sizing
 * once from the screen size and the MetricsManager count. onCreateView configures the grid and
 * builds an adapter. onPause shuts down and drops the adapter, grid reference and appearance
 * helper, and onResume builds them again only when the view still exists. The sizing fields are
 * not reset on pause, so a resumed grid keeps the sizing computed in onCreate.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tordalor.R;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.adapters.DashboardAllMetricsAdapter;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.dynamicgrid.GridDimensions;
import com.tordalor.managers.MetricsManager;
import com.tordalor.util.NumerousAppearanceUtil;

public class DashboardAllMetricsGrid extends BaseFragment
{
    private static final String TAG = "DashboardAllMetricsGrid";

    /**
     * Pixels added beside each tile and at one edge when fitting tiles; the grid itself is given
     * no spacing.
     */
    private static final int TILE_MARGIN = 2;

    DashboardAllMetricsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a retained instance, a configuration change creates a new fragment, so onCreate
        // measures the screen and computes the sizing again.
        setRetainInstance(false);

        mScreenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        mDimensions = calculateSizing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Adapter and view references are released on pause. onCreateView builds fresh ones when
        // the view is recreated, and onResume rebuilds them when the view is kept.
        if (mAdapter != null)
        {
            mAdapter.shutdown();
            mAdapter = null;
        }

        mAppearanceUtil = null;
        mGridView = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Right after onCreateView the adapter already exists and nothing happens; only after
        // onPause dropped it is a new one built. The GridView is the same view, so its column
        // setup and click listener stay in place and only the adapter is replaced.
        if (mAdapter == null && getView() != null)
        {
            mGridView = (GridView) getView().findViewById(R.id.grid_view);
            mAdapter = new DashboardAllMetricsAdapter(getActivity().getApplicationContext(), mDimensions);
            mAppearanceUtil = new NumerousAppearanceUtil();
            mAppearanceUtil.calculateGeometry(mScreenWidth);
            mGridView.setAdapter(mAdapter);
            mAdapter.replaceWith(SubscriptionDataSource.instance().allMetrics());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gridview_all, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);

        mAdapter = new DashboardAllMetricsAdapter(getActivity().getApplicationContext(), mDimensions);
        mAppearanceUtil = new NumerousAppearanceUtil();
        mAppearanceUtil.calculateGeometry(mScreenWidth);

        Log.i(TAG, "Dimensions: " + mDimensions.toString());

        // Columns follow the computed itemsPerRow, and STRETCH_COLUMN_WIDTH widens them to take up
        // any width left over.
        mGridView.setNumColumns(mDimensions.itemsPerRow);
        mGridView.setHorizontalSpacing(0);
        mGridView.setVerticalSpacing(0);
        mGridView.setColumnWidth((int) mDimensions.tileDimension);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setPadding(0, 0, 0, 0);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(itemClick);

        mAdapter.replaceWith(SubscriptionDataSource.instance().allMetrics());
        mAdapter.notifyDataSetChanged();

        return rootView;
    }

    private void viewMetric(Metric metric)
    {
        Intent detail = new Intent(
                getActivity(),
                DisplayMetricDetailsActivity.class);

        detail.putExtra("metric", metric);
        detail.putExtra("forcePortait", true);
        startActivity(detail);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // Reads mAdapter when the tap happens, so the adapter current at that moment supplies
            // the metric.
            Metric metric = mAdapter.getItem(position);
            viewMetric(metric);
        }
    };

    /** Dimensions of the tiles in the grid */
    private GridDimensions mDimensions;

    GridView mGridView;
    NumerousAppearanceUtil mAppearanceUtil;
    private int mScreenWidth;

    /**
     * Calculate sizing for the tiles in the grid.
     */
    private GridDimensions calculateSizing()
    {
        int numberOfMetrics = MetricsManager.instance().count();

        // Screen size in pixels
        int width = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int height = getActivity().getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        // Subtract status bar height
        int statusBarHeight = getHeightOfStatusBar();
        height = height - statusBarHeight;

        // Math.max keeps the division away from zero; with no metrics the first fitting size is
        // returned, since any grid holds zero tiles.
        double area = width * height;

        // If this was going to be a square, what would the size of each tile be?
        double maxDimension = Math.sqrt(area / (double) Math.max(numberOfMetrics, 1));
        maxDimension = Math.floor(maxDimension);

        int x = 0;

        while (true)
        {
            x++;

            // Integer casts floor the counts, so the tiles alone always fit and only the extra
            // TILE_MARGIN at the edge can overflow.
            int itemsPerRow = (int) (width / (TILE_MARGIN + maxDimension));
            int itemsPerCol = (int) (height / (TILE_MARGIN + maxDimension));

            double needsActualWidth = itemsPerRow * (TILE_MARGIN + maxDimension) + TILE_MARGIN;
            double needsActualHeight = itemsPerCol * (TILE_MARGIN + maxDimension) + TILE_MARGIN;

            // Now that the edges are accounted for, we can see if we need it smaller.
            if (needsActualWidth > width || needsActualHeight > height)
            {
                // If the tiles don't fit in the width or height, shave off a pixel and try again.
                maxDimension -= 1.0;
                continue;
            }

            // Accepted only when there are enough cells for every metric; otherwise a smaller tile
            // size is tried.
            if ((itemsPerCol * itemsPerRow) >= numberOfMetrics)
            {
                GridDimensions dimensions = new GridDimensions();
                dimensions.itemsPerColumn = itemsPerCol;
                dimensions.itemsPerRow = itemsPerRow;
                dimensions.tileDimension = maxDimension;
                dimensions.horizontalSpacing = TILE_MARGIN;
                dimensions.verticalSpacing = TILE_MARGIN;
                return dimensions;
            }

            maxDimension -= 1.0;
        }
    }

    /**
     * Looks the platform status bar height up by resource name and gives 0 when it is not found,
     * which leaves the full screen height for the tiles.
     */
    private int getHeightOfStatusBar()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
