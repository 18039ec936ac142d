/*
 * Shows one metric's value history as a pannable, zoomable chart, drawn as a line, column or
 * candlestick series, with range buttons, a graph-type toggle, a blurred photo background and a
 * share action. onCreateView reads the metric, picks the saved or default graph type, builds the
 * range buttons and then calls bootstrapChart, which leads into reloadEventsAndRedraw. That method
 * either rebuilds the chart from events the MetricEventsManager already holds, or asks the manager
 * to fetch more and waits for a PostFetchEventsAfterDate event before redrawing. mCurrentGraphType
 * and mDataRange drive every rebuild. numberOfDataPointsForDisplay must run before the bar point
 * builders, because it stores the column count they use to reverse their index. Sharing requests a
 * chart snapshot, and onSnapshotDone writes it to a JPEG and opens the share prompt.
 */
package com.tordalor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.StreamItem;
import com.tordalor.charts.NumerousDateFormatter;
import com.tordalor.managers.MetricEventsManager;
import com.tordalor.picasso.BlurTransformation;
import com.tordalor.types.Graph;
import com.tordalor.types.GraphRangeButton;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.FileUtil;
import com.tordalor.util.GraphUtil;
import com.tordalor.util.MetricDetailCellUtil;
import com.tordalor.util.PaintCodeUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.StaticBackgroundUtil;
import com.tordalor.util.TimeUtil;
import com.tordalor.views.GraphButtonsView;
import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.AxisStyle;
import com.shinobicontrols.charts.AxisTitleStyle;
import com.shinobicontrols.charts.CandlestickSeries;
import com.shinobicontrols.charts.CandlestickSeriesStyle;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.GridlineStyle;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.MainTitleStyle;
import com.shinobicontrols.charts.MultiValueDataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;
import com.shinobicontrols.charts.TickMark;
import com.shinobicontrols.charts.TickStyle;
import com.shinobicontrols.charts.Title;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ChartMetricDetailLandscape extends BaseFragment implements ShinobiChart.OnSnapshotDoneListener {

    /**
     * The simple class name is longer than 23 characters, so it is cut to 23, the longest log tag
     * older Android versions accept; substring would throw if the name were ever shorter than
     * that.
     */
    private static final String TAG = ChartMetricDetailLandscape.class.getSimpleName().substring(0, 23); // substring for Log tag
    private static final String CHART_TAG = "chartFragment";

    /**
     * Bar graphs with fewer columns than this get one labelled major tick per column; at or above
     * it the axis keeps its own tick placement.
     */
    private static final int X_AXIS_LABEL_THRESHOLD = 20;
    private static final int WHITE_BAR_COLOR = 0xe6e6e6e6; // #e6e6e6 at 90% opacity

    private ShinobiChart mChart;
    private ChartView mChartView;
    private MetricEventsManager mEventsManager;

    private Metric mMetric = null;
    private Graph.Type mCurrentGraphType = Graph.Type.LINE;
    /**
     * Point count from the last line-graph count; it is written here but not read anywhere in the
     * code shown.
     */
    private int mLastSeriesCount;
    /**
     * Number of bar columns computed by numberOfDataPointsForDisplay; the bar point builders use
     * it to turn a loop index into a reversed list index.
     */
    private int mBarGraphColumnCount;
    /**
     * Set once a fetch completes while the range is ALL, so reloadEventsAndRedraw stops asking for
     * older events in that range.
     */
    private boolean mHasFetchedAll;

    private GraphButtonsView mGraphButtonsView;
    /**
     * Selected time range; it starts as UNSET, and configureChartRangeButtons replaces that with a
     * default before the first load.
     */
    private Graph.DataRange mDataRange;
    private Handler mHandler;
    private boolean mShouldFillBarGraphGaps = false;
    /**
     * Most recent dated line point, reused for value updates that carry no date.
     */
    private DataPoint<Date, Double> mLastValidLineDataPoint;

    private Picasso mPicasso;
    private ImageView mGraphIcon;
    private Bitmap mLineGraphIcon;
    private Bitmap mBarGraphIcon;
    private boolean mShowGraphTypeButton;
    private LinearLayout mContainer;
    private BitmapDrawable mMetricBackgroundDrawable;
    private LinearLayout mNoDataContainer;
    private LinearLayout mActionContainer;

    private ImageView mShare;

    /**
     * The metric travels in the arguments bundle under "metric"; a null metric leaves the bundle
     * empty.
     */
    public static ChartMetricDetailLandscape newInstance(Metric metric) {
        ChartMetricDetailLandscape fragment = new ChartMetricDetailLandscape();
        Bundle args = new Bundle();

        if (metric != null) {
            args.putParcelable("metric", metric);
        }

        fragment.setArguments(args);
        return fragment;
    }
    public ChartMetricDetailLandscape() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a configuration change recreates it and runs
        // onCreateView again.
        setRetainInstance(false);
    }

    /**
     * Order matters here: the events manager must be fetched before the graph type is chosen and
     * the buttons are built, because both consult it, and configureChartRangeButtons must set
     * mDataRange before bootstrapChart triggers the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        getActivity().setTitle("");
        FlurryAgent.logEvent("opened graph");

        super.onCreateView(inflater, container, savedInstanceState);
        mHandler = new Handler();
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());

        View rootView = inflater.inflate(R.layout.fragment_chart_metric_detail_landscape, container, false);

        mContainer = (LinearLayout) rootView.findViewById(R.id.chart_window_container);
        mChartView = (ChartView) rootView.findViewById(R.id.chart_fragment_container);
        mGraphIcon = (ImageView) rootView.findViewById(R.id.graph_icon);
        mGraphButtonsView = (GraphButtonsView) rootView.findViewById(R.id.graph_buttons);
        mNoDataContainer = (LinearLayout) rootView.findViewById(R.id.no_data_container);
        mActionContainer = (LinearLayout) rootView.findViewById(R.id.action_container);

        mShare = (ImageView) rootView.findViewById(R.id.share);

        IconDrawable shareIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_share_alt)
                .colorRes(R.color.white).sizeDp(30);
        mShare.setImageDrawable(shareIcon);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share icon starts the snapshot flow; the image is written and shared later,
                // in onSnapshotDone.
                prepareForChartScreenshot();
            }
        });

        // get the metric to display: passed in on load
        if (getArguments().containsKey("metric")) {
            mMetric = getArguments().getParcelable("metric");
        }
        // mMetric is dereferenced without a check, so the arguments are expected to contain a
        // metric.
        mMetric.init();

        mEventsManager = ((DisplayMetricDetailsActivity) getActivity()).getEventsManager();

        // on load, get the last graph style used for this metric
        String cachedType = Settings.getGraphStyleForMetric(mMetric);
        mCurrentGraphType = Graph.typeFromString(cachedType);

        if (mCurrentGraphType == Graph.Type.UNSET) {
            // With no saved choice, financial metrics default to BAR_ANY and all others to LINE.
            if (mMetric.isFinancial()) {
                mCurrentGraphType = Graph.Type.BAR_ANY;
            } else {
                mCurrentGraphType = Graph.Type.LINE;
            }
        }

        mDataRange = Graph.DataRange.UNSET;
        mShowGraphTypeButton = true;
        mChart = mChartView.getShinobiChart();
        mChart.setOnSnapshotDoneListener(this);
        configureBackground();
        configureChartRangeButtons();
        configureGraphIcon();
        bootstrapChart();

        return rootView;
    }
    /**
     * Cancels a background image load still in flight, so the Picasso target is not called after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((mBackgroundTarget != null) && (mPicasso != null)) {
            mPicasso.cancelRequest(mBackgroundTarget);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Stops any pending deferred reload so it cannot run after the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if ((mHandler != null) && (deferLoad != null)) {
            mHandler.removeCallbacks(deferLoad);
            mHandler = null;
        }
    }
    //*********************************************************************************************
    //  Methods
    //*********************************************************************************************
    private void bootstrapChart() {
        // see whether a user preference corresponds to a specifically bar type or just 'bar_any'
        if (mCurrentGraphType == Graph.Type.BAR_ANY) {
            mCurrentGraphType = appropriateBarGraphType();
        }
        configureChart();
        // Passing true forces a fetch even when enough events are already cached.
        reloadEventsAndRedraw(true);
    }
    /**
     * Runs after mChart.requestSnapshot from prepareForChartScreenshot. It first puts back the
     * transparent backgrounds that configureChart set, then saves the bitmap and opens the share
     * prompt. Any exception, including an IOException from createImageFile, ends in a toast
     * instead of a crash.
     */
    @Override
    public void onSnapshotDone(Bitmap bitmap) {
        try {
            FlurryAgent.logEvent("share from graph");
            int transparentColor = getResources().getColor(android.R.color.transparent);

            ChartStyle chartStyle = mChart.getStyle();
            chartStyle.setPlotAreaBackgroundColor(transparentColor);
            chartStyle.setCanvasBackgroundColor(transparentColor);
            chartStyle.setBackgroundColor(transparentColor);
            mChart.setStyle(chartStyle);
            mChart.redrawChart();

            File imageFile = createImageFile("chart");
            // createImageFile has already shown a toast when it returns null, so there is nothing
            // more to do here.
            if (imageFile != null) {
                if (writeBitmapToFile(bitmap, imageFile)) {
                    sharePrompt(imageFile.getAbsolutePath());
                } else {
                    Toast.makeText(getActivity(), "Unable to write chart to storage.", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            Log.i(TAG, "Unable to share chart", e);
            Toast.makeText(getActivity(), "Unable to share chart.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Hides the buttons and paints an opaque snapshot background so the shared image shows only
     * the chart on a solid colour. The views are made visible again right after the snapshot
     * request; onSnapshotDone restores the colours.
     */
    private void prepareForChartScreenshot() {
        mActionContainer.setVisibility(View.GONE);
        mGraphButtonsView.setVisibility(View.GONE);

        ChartStyle chartStyle = mChart.getStyle();
        int snapshotBackgroundColor = getResources().getColor(R.color.chart_snapshot_background);
        chartStyle.setPlotAreaBackgroundColor(snapshotBackgroundColor);
        chartStyle.setCanvasBackgroundColor(snapshotBackgroundColor);
        chartStyle.setBackgroundColor(snapshotBackgroundColor);
        mChart.setStyle(chartStyle);
        mChart.redrawChart();
        mChart.requestSnapshot();

        mActionContainer.setVisibility(View.VISIBLE);
        mGraphButtonsView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. The result is compress's own return value, false
     * after any exception, and the stream is closed in every case.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, File imageFile) {
        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Log.i(TAG, String.format("Error writing bitmap to %s: %s", imageFile.getAbsoluteFile(), e.getMessage()));
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ignored) {}
            }
        }
        return success;
    }
    /**
     * The prefix looks like "chart_yyyyMMdd_HHmmss_" filled in with the current local time;
     * createTempFile adds a unique part before ".jpg", so two shares in the same second do not
     * collide. Returns null when no storage directory is available.
     */
    private File createImageFile(String name) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = String.format("%s_%s_", name, timeStamp);

        File path = FileUtil.imageStorageDir(getActivity());
        File imageFile = null;

        if (path == null) {
            Toast.makeText(getActivity(), "Unable to write chart to storage. Invalid permissions?", Toast.LENGTH_LONG).show();
        } else {
            imageFile = File.createTempFile(imageFileName, ".jpg", path);
            Log.i(TAG, "share: path to image: " + imageFile.getAbsolutePath());
        }

        return imageFile;
    }
    private void sharePrompt(String imagePath) {
        // The third argument is false here; what it controls is set inside MetricSharePrompt.
        MetricSharePrompt promptFrag = MetricSharePrompt.newInstance(mMetric, imagePath, false);
        promptFrag.show(getChildFragmentManager(), "shareMetricWithGraph");
    }
    /**
     * Switches between line and bar. The icon always shows the type the next tap would switch to,
     * and the new type is saved as this metric's preferred style. Bar graphs do not offer a DAY
     * range, so a DAY selection moves to WEEK and forces a fetch. Switching to line always
     * reloads, while switching to bar on any other range only rebuilds from cached events.
     */
    private void changeGraphType() {
        boolean needToReload = false;
        if (graphTypeIsBar()) {
            mGraphIcon.setImageBitmap(PaintCodeUtil.drawBarGraph());
            mCurrentGraphType = Graph.Type.LINE;
        } else {
            mGraphIcon.setImageBitmap(PaintCodeUtil.drawLineGraph());
            // The bar type is recomputed on every switch, so it follows the current event data
            // rather than the earlier choice.
            mCurrentGraphType = appropriateBarGraphType();
        }

        Settings.setGraphStyleForMetric(mMetric, mCurrentGraphType.toString());

        if (graphTypeIsBar() && (mDataRange == Graph.DataRange.DAY)) {
            mDataRange = Graph.DataRange.WEEK;
            mGraphButtonsView.setSelectedRange(Graph.DataRange.WEEK);
            mGraphButtonsView.redraw();
            needToReload = true;
        }

        if (mCurrentGraphType == Graph.Type.LINE) {
            needToReload = true;
        }

        // Adds or removes the DAY button to match the new graph type before the chart is rebuilt.
        updateChartRangeButtons();

        if (graphTypeIsBar()) {
        }

        if (needToReload) {
            reloadEventsAndRedraw(false);
        } else {
            redrawChartFromScratch();
        }
    }
    /**
     * Builds the range buttons from how far back the whole event collection reaches. A range
     * appears once the history is longer than the range before it, so the last button added is the
     * longest range that still fits. Nothing is built while the collection has no oldest event;
     * deferLoad calls this again later.
     */
    private void configureChartRangeButtons() {
        if (mEventsManager != null) {
            DateTime date = mEventsManager.oldestEventInCollection();

            if (date != null) {
                DateTime now = DateTime.now();
                double interval = Seconds.secondsBetween(date, now).getSeconds();

                // Line graphs start with DAY and bar graphs with WEEK, because a day holds too few
                // daily columns for a bar chart.
                List<GraphRangeButton> graphButtons = new ArrayList();

                if (graphTypeIsBar()) {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.WEEK));
                } else {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.DAY));
                }

                if ((interval > Constants.DAY_INTERVAL) && !graphTypeIsBar()) {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.WEEK));
                }
                if (interval > Constants.WEEK_INTERVAL) {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.MONTH));
                }
                // These literals are the same values timeIntervalForRange returns for MONTH and
                // SIX_MONTHS, so a button appears once the history is longer than the range before
                // it.
                if (interval > 2419200d) {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.SIX_MONTHS));
                }
                if (interval > 14515200d) {
                    graphButtons.add(new GraphRangeButton(Graph.DataRange.YEAR));
                }
                // Within roughly seven years, the longest button already covers the whole history,
                // so it is labelled "Max"; beyond that it keeps its range name.
                if (interval <= 220752000d) { // about 7 years
                    graphButtons.get(graphButtons.size() - 1).setLabel("Max");
                }

                // A single button offers no choice, so it is kept but hidden.
                if (graphButtons.size() == 1) {
                    graphButtons.get(0).setHidden(true);
                }

                // we set this *before* reloading so that updating is simple
                if (graphTypeIsBar()) {
                    if (mDataRange == Graph.DataRange.UNSET) {
                        mDataRange = Graph.DataRange.WEEK;
                    }
                } else {
                    // A line graph defaults to the shortest range that covers what has been
                    // fetched. For example, a fetched span of 3,000,000 s that passes the DAY and
                    // WEEK checks is above 2419200 and at most 14515200, so it becomes SIX_MONTHS.
                    // A span longer than 31449600 matches no branch and leaves the range UNSET.
                    if (mDataRange == Graph.DataRange.UNSET) {
                        DateTime oldestFetchedDate = mEventsManager.oldestEventFetched();
                        double fetchInterval = oldestFetchedDate == null ? 0 : Seconds.secondsBetween(oldestFetchedDate, now).getSeconds();
                        if (oldestFetchedDate == null || fetchInterval <= Constants.DAY_INTERVAL) {
                            mDataRange = Graph.DataRange.DAY;
                        } else if (fetchInterval <= Constants.WEEK_INTERVAL) {
                            mDataRange = Graph.DataRange.WEEK;
                        } else if (fetchInterval <= 2419200) {
                            mDataRange = Graph.DataRange.MONTH;
                        } else if (fetchInterval <= 14515200) {
                            mDataRange = Graph.DataRange.SIX_MONTHS;
                        } else if (fetchInterval <= 31449600) {
                            mDataRange = Graph.DataRange.YEAR;
                        }
                    }
                }

                // Marks the first button whose range matches the current selection; an UNSET range
                // selects none.
                for (GraphRangeButton button : graphButtons) {
                    if (button.dataRange == mDataRange) {
                        button.selected = true;
                        break;
                    }
                }

                mGraphButtonsView.setButtons(graphButtons);
            }
        }
    }
    /**
     * BAR_ANY counts as a bar type even before it is resolved, so button and icon setup in
     * onCreateView already treat it as a bar graph.
     */
    private boolean graphTypeIsBar() {
        return ((mCurrentGraphType == Graph.Type.BAR_ANY) || (mCurrentGraphType == Graph.Type.BAR_STANDARD) || (mCurrentGraphType == Graph.Type.DOUBLE));
    }
    /**
     * Loads the metric's own photo, or else its built-in background, blurred with radius 16 into
     * mBackgroundTarget; a metric with neither keeps the layout's default background.
     */
    private void configureBackground() {
        Context context = getActivity().getApplicationContext();
        MetricDetailCellUtil cellUtil = new MetricDetailCellUtil(context, mMetric, null);
        BlurTransformation blurTransform = new BlurTransformation(context, 16f);

        if (cellUtil.hasPhotoURLBackground()) {
            mPicasso.load(mMetric.photoURL)
                    .noFade()
                    .transform(blurTransform)
                    .into(mBackgroundTarget);
        } else if (cellUtil.hasStaticPhotoBackground()) {
            mPicasso.load(StaticBackgroundUtil.getDrawableForKey(mMetric.photoId))
                    .noFade()
                    .transform(blurTransform)
                    .into(mBackgroundTarget);
        }
    }
    /**
     * The icon shows the opposite of the current type, because tapping it switches to that type.
     */
    private void configureGraphIcon() {
        if (graphTypeIsBar()) {
            mGraphIcon.setImageBitmap(PaintCodeUtil.drawLineGraph());
        } else {
            mGraphIcon.setImageBitmap(PaintCodeUtil.drawBarGraph());
        }

        mGraphIcon.setClickable(true);
        mGraphIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeGraphType();
            }
        });
    }

    /**
     * Chooses between redrawing from events already held and fetching more. Both oldest dates must
     * be known; until they are, the method retries through deferLoad every 2000 ms. Older events
     * are needed only when all of these hold: the fetched span fits inside the desired interval,
     * more remains for this range, and the collection reaches further back than the fetched data.
     * For example, if one day (86400 s) has been fetched and the user picks MONTH (2419200 s)
     * while the collection goes back further, a fetch starts for events after now minus 2419200 s.
     */
    private void reloadEventsAndRedraw(boolean bootstrap) {
        // 'interval' -- the amount of time that should be displayed for the current range
        boolean needOlderEvents;
        boolean hasAnyEvents;

        double interval = timeIntervalForRange(mDataRange);
        DateTime oldestDateInCollection = mEventsManager.oldestEventInCollection();
        DateTime oldestDateFetched = mEventsManager.oldestEventFetched();

        if ((oldestDateFetched != null) && (oldestDateInCollection != null)) { // make sure we have something to work with
            Log.i(TAG, "oldestEventInCollection = " + ((oldestDateInCollection != null) ? oldestDateInCollection.toString() : ""));
            Log.i(TAG, "oldestEventFetched = " + ((oldestDateFetched != null) ? oldestDateFetched.toString() : ""));
            Log.i(TAG, "desiredInterval = " + interval);

            boolean intervalIsWithinDesiredTimeframe;
            DateTime now = DateTime.now();
            // Seconds from the oldest fetched event to now, compared with the seconds the selected
            // range should cover.
            int eventsInterval = Seconds.secondsBetween(oldestDateFetched, now).getSeconds();

            if (eventsInterval <= interval) {
                intervalIsWithinDesiredTimeframe = true;
            } else {
                intervalIsWithinDesiredTimeframe = false;
            }

            boolean moreToGet;

            // Only the ALL range can be complete, and only after a fetch for ALL has finished;
            // every other range counts as possibly having more to get.
            if ((mDataRange != Graph.DataRange.ALL) || !mHasFetchedAll) {
                moreToGet = true;
            } else {
                moreToGet = false;
            }

            boolean oldestDateInCollectionIsTooNew;

            if (oldestDateFetched.isAfter(oldestDateInCollection)) {
                oldestDateInCollectionIsTooNew = true;
            } else {
                oldestDateInCollectionIsTooNew = false;
            }

            if (intervalIsWithinDesiredTimeframe && moreToGet && oldestDateInCollectionIsTooNew) {
                needOlderEvents = true;
            } else {
                needOlderEvents = false;
            }

            // Always true here, because the enclosing check already guarantees oldestDateFetched
            // is not null.
            if (oldestDateFetched != null) {
                hasAnyEvents = true;
            } else {
                hasAnyEvents = false;
            }

            // A bootstrap load always goes through the fetch path, even when the cached data would
            // be enough.
            if (hasAnyEvents && (!needOlderEvents) && !bootstrap) {
                updateNoDataIndicator();
                redrawChartFromScratch();
            } else {
                startProgressSpinner("Loading data", "Please wait.");
                // The fetch result comes back as a PostFetchEventsAfterDate event, handled by
                // onPostFetchEventsAfterDate, which stops this spinner and redraws.
                DateTime afterDate = now.minusSeconds((int) interval);
                mEventsManager.fetchEventsAfterDate(afterDate);
            }
        } else {
            mHandler.postDelayed(deferLoad, 2000);
        }
    }
    private void addExcludedTimePeriodsToAxis(DateTimeAxis axis) {
        mEventsManager.nonUpdatingTimeRanges();
    }
    /**
     * Pads the y range by 10% of the spread on each side, except that a minimum of exactly zero
     * stays at zero. For example, min 0 and max 50 give 0 to 55, and min 20 and max 120 give 10 to
     * 130. Returns null when either extreme is missing or the two are equal, and the caller then
     * leaves the axis on its default range.
     */
    private NumberRange getYRangeForBarGraph() {
        NumberRange range = null;
        DateTime startDate = dateForRange(mDataRange);
        DateTime endDate = DateTime.now();

        StreamItem maxEvent = mEventsManager.maxEventFromDate(startDate, endDate);
        StreamItem minEvent = mEventsManager.minEventFromDate(startDate, endDate);

        if ((maxEvent != null) && (minEvent != null)) {
            float maxValue = maxEvent.value.floatValue();
            float minValue = minEvent.value.floatValue();

            if (maxValue != minValue) {
                float graphDiff = maxValue - minValue;
                float maxAdjustment = graphDiff * 0.10f;
                float minAdjustment = maxAdjustment;

                double adjustedMax = maxValue + maxAdjustment;

                if (minValue == 0.00f) {
                    minAdjustment = 0.00f;
                }

                double adjustedMin = minValue - minAdjustment;
                range = new NumberRange(adjustedMin, adjustedMax);
            }
        }

        return range;
    }
    /**
     * Styles that stay the same across data sets are set once. The transparent backgrounds set
     * here are the colours onSnapshotDone restores after a share snapshot.
     */
    private void configureChart() {
        // style the bits we want to worry about
        MainTitleStyle titleStyle = mChart.getTitleStyle();
        titleStyle.setTextColor(getResources().getColor(R.color.white));
        titleStyle.setTextSize(26);
        titleStyle.setPosition(Title.Position.BOTTOM_OR_LEFT);
        titleStyle.setPadding(0);
        titleStyle.setOverlapsChart(false);

        // adjust any colors that don't need updating across data sets
        ChartStyle style = mChart.getStyle();
        int transparentColor = getResources().getColor(android.R.color.transparent);
        style.setCanvasBackgroundColor(transparentColor);
        style.setBackgroundColor(transparentColor);
        style.setPlotAreaBackgroundColor(transparentColor);
        mChart.setStyle(style);

        mChart.setTitle(mMetric.label);
        mChart.setTitleStyle(titleStyle);
    }
    /**
     * The DAY button is kept only for line graphs whose event history is longer than DAY_INTERVAL;
     * it is removed for bar graphs or shorter histories. Redraw runs after the list changes so the
     * view shows the change.
     */
    private void updateChartRangeButtons() {
        DateTime oldestDate = mEventsManager.oldestEventInCollection();
        DateTime now = DateTime.now();
        double interval = (oldestDate == null) ? 0 : Seconds.secondsBetween(oldestDate, now).getSeconds();

        boolean buttonShouldBeAdded;
        if ((graphTypeIsBar()) || (interval <= Constants.DAY_INTERVAL)) {
            buttonShouldBeAdded = false;
        } else {
            buttonShouldBeAdded = true;
        }

        GraphRangeButton existingButton = rangeButtonForRange(Graph.DataRange.DAY);
        if (buttonShouldBeAdded && (existingButton == null)) {
            addRangeButton(Graph.DataRange.DAY);
        } else if (!buttonShouldBeAdded && (existingButton != null)) {
            removeRangeButton(Graph.DataRange.DAY);
        }

        mGraphButtonsView.redraw();
    }
    /**
     * Skips ranges that already have a button, so calling this twice never creates duplicates.
     */
    private void addRangeButton(Graph.DataRange range) {
        GraphRangeButton existingButton = rangeButtonForRange(range);
        if (existingButton == null) {
            GraphRangeButton newButton = new GraphRangeButton(range);
            mGraphButtonsView.addButton(newButton);
        }
    }
    /**
     * Returns the first button for the range, or null when none exists.
     */
    private GraphRangeButton rangeButtonForRange(Graph.DataRange range) {
        GraphRangeButton desiredButton = null;

        for (GraphRangeButton button : mGraphButtonsView.getButtons()) {
            if (button.dataRange == range) {
                desiredButton = button;
                break;
            }
        }

        return desiredButton;
    }
    /**
     * Goes through the view's own button list with an iterator, removing every button for the
     * range without upsetting the loop.
     */
    private void removeRangeButton(Graph.DataRange range) {
        ListIterator<GraphRangeButton> iterator = mGraphButtonsView.getButtons().listIterator();
        while (iterator.hasNext()) {
            GraphRangeButton button = iterator.next();
            if (range == button.dataRange) {
                iterator.remove();
            }
        }
    }
    /**
     * A metric may force a specific bar type. Otherwise, metrics with daily or one-directional
     * updates get plain columns, and all others get candlesticks showing each day's spread.
     */
    private Graph.Type appropriateBarGraphType() {
        Graph.Type type = GraphUtil.forcedBarGraphTypeForMetric(mMetric);

        if (type == Graph.Type.BAR_ANY) {
            if (mEventsManager.valueUpdatesAreDaily() || mEventsManager.valueUpdatesAreUnidirectional()) {
                type = Graph.Type.BAR_STANDARD;
            } else {
                type = Graph.Type.DOUBLE;
            }
        }

        return type;
    }
    /**
     * Length of each range in seconds; UNSET matches no case and yields 0.
     */
    private double timeIntervalForRange(Graph.DataRange range) {
        double interval = 0;

        switch (range) {
            case DAY:
                interval = Constants.DAY_INTERVAL;
                break;
            case WEEK:
                interval = Constants.WEEK_INTERVAL;
                break;
            case MONTH:
                interval = 2419200;
                break;
            case SIX_MONTHS:
                interval = 14515200;
                break;
            case YEAR:
                interval = 31449600;
                break;
            case ALL:
                interval = 3113510400d; // 99 years
                break;
        }

        return interval;
    }
    /**
     * Start date of each range counted back from now; ALL and UNSET match no case and yield null,
     * which is why the line count handles ALL separately.
     */
    private DateTime dateForRange(Graph.DataRange range) {
        DateTime date = null;
        switch (range) {
            case DAY:
                date = DateTime.now().minusSeconds((int) Constants.DAY_INTERVAL);
                break;
            case WEEK:
                date = DateTime.now().minusSeconds((int) Constants.WEEK_INTERVAL);
                break;
            case MONTH:
                date = DateTime.now().minusSeconds((int) Constants.WEEK_INTERVAL * 4); // 4 weeks
                break;
            case SIX_MONTHS:
                date = DateTime.now().minusSeconds((int) Constants.WEEK_INTERVAL * 24); // 24 weeks
                break;
            case YEAR:
                date = DateTime.now().minusSeconds((int) Constants.WEEK_INTERVAL * 52); // 52 weeks
                break;
        }

        return date;
    }
    /**
     * Returns null for BAR_ANY and UNSET; createSeries only calls the builders for the three types
     * that map to a series.
     */
    private Series getSeriesForGraphType() {
        Series series = null;

        switch (mCurrentGraphType) {
            case BAR_STANDARD:
                Log.i(TAG, "chart: bar standard");
                series = new ColumnSeries();
                series.setStyle(columnSeriesStyle());
                break;
            case LINE:
                Log.i(TAG, "chart: line");
                series = new LineSeries();
                series.setStyle(lineSeriesStyle());
                break;
            case DOUBLE:
                Log.i(TAG, "chart: double");
                series = new CandlestickSeries();
                series.setStyle(candlestickSeriesStyle());
                break;
            default:
                break;
        }

        return series;
    }
    /**
     * Besides returning the count, this stores it in a field, so it must run before the point
     * builders. Bars count the distinct update dates after the midnight before the range start,
     * giving whole days only. Lines count updates inside the range, with all updates counted for
     * ALL.
     */
    private int numberOfDataPointsForDisplay() {
        int count;

        Log.i(TAG, "numberOfDataPointsForDisplay: top: mDataRange = " + mDataRange.toString());

        if (graphTypeIsBar()) {
            DateTime now = DateTime.now();
            int interval = (int) timeIntervalForRange(mDataRange);
            DateTime date = now.minusSeconds(interval);
            DateTime priorDate = TimeUtil.priorMidnightForDate(date);
            List<DateTime> availableDates = mEventsManager.valueUpdateDatesAfterDate(priorDate);
            mBarGraphColumnCount = availableDates.size();
            count = mBarGraphColumnCount;

            Log.i(TAG, "numberOfDataPointsForDisplay: bar count = " + mBarGraphColumnCount);
        } else {
            if (mDataRange == Graph.DataRange.ALL) {
                count = mEventsManager.valueUpdateCount();
            } else {
                DateTime date = dateForRange(mDataRange);
                count = mEventsManager.valueUpdateCountAfterDate(date);
            }

            // a single point is not enough for a line, so render nothing
            if (count == 1) {
                count = 0;
            }

            mLastSeriesCount = count;

            Log.i(TAG, "numberOfDataPointsForDisplay: line count = " + mLastSeriesCount);
        }

        return count;
    }

    /**
     * An update without a date repeats the last dated point; if none has been seen yet the result
     * is null and the caller skips it.
     */
    private DataPoint<Date, Double> lineGraphDataPointAtIndex(int index) {
        int orderedIndex = index;
        StreamItem valueUpdate = mEventsManager.valueUpdateAtIndex(orderedIndex);
        DataPoint<Date, Double> dataPoint;

        // a value update without a date reuses the last valid data point;
        // if there is none yet, the null point is skipped by the caller

        if (valueUpdate.updated == null) {
            dataPoint = mLastValidLineDataPoint;
        } else {
            double value = valueUpdate.value.doubleValue();
            dataPoint = new DataPoint<Date, Double>(valueUpdate.updated.toDate(), value);
            mLastValidLineDataPoint = dataPoint;
        }

        return dataPoint;
    }
    /**
     * Index 0 maps to the last entry in the date list; with 5 columns, index 0 reads entry 4 and
     * index 4 reads entry 0. Each column takes the day's largest value, placed at that event's own
     * timestamp, and the result is null when the day has no event.
     */
    private DataPoint<Date, Double> standardBarGraphDataPointAtIndex(int index) {
        int orderedIndex = mBarGraphColumnCount - 1 - index;
        DateTime valueDate = mEventsManager.availableValueUpdateDates().get(orderedIndex);
        StreamItem valueUpdate = mEventsManager.maxEventFromDate(valueDate, valueDate);
        DataPoint<Date, Double> dataPoint = null;

        if (valueUpdate != null) {
            double value = valueUpdate.value.doubleValue();
            dataPoint = new DataPoint<Date, Double>(valueUpdate.updated.toDate(), value);
        }

        return dataPoint;
    }
    /**
     * Builds one candle per day. Financial metrics open at the day's earliest value and close at
     * its latest; other metrics open at the minimum and close at the maximum, so they always rise.
     * High and low take the wider of the open/close pair and the day's extremes. For example,
     * earliest 10, latest 8, max 12 and min 7 give open 10, close 8, high 12, low 7. Candles sit
     * at the day's date.
     */
    private DataPoint<Date, Double> doubleBarGraphDataPointAtIndex(int index) {
        int orderedIndex = mBarGraphColumnCount - 1 - index;
        DateTime valueDate = mEventsManager.availableValueUpdateDates().get(orderedIndex);
        StreamItem highValueUpdate;
        StreamItem lowValueUpdate;
        StreamItem maxUpdate = mEventsManager.maxEventFromDate(valueDate, valueDate);
        StreamItem minUpdate = mEventsManager.minEventFromDate(valueDate, valueDate);

        if (mMetric.isFinancial()) {
            highValueUpdate = mEventsManager.latestEventOnDate(valueDate);
            lowValueUpdate = mEventsManager.earliestEventOnDate(valueDate);
        } else {
            highValueUpdate = maxUpdate;
            lowValueUpdate = minUpdate;
        }

        MultiValueDataPoint<Date, Double> dataPoint = null;

        if ((lowValueUpdate != null) && (highValueUpdate != null)) {
            double openY = lowValueUpdate.value.doubleValue();
            double closeY = highValueUpdate.value.doubleValue();
            double highY = Math.max(Math.max(openY, closeY), (maxUpdate != null) ? maxUpdate.value.doubleValue() : closeY);
            double lowY = Math.min(Math.min(openY, closeY), (minUpdate != null) ? minUpdate.value.doubleValue() : openY);

            // The values are passed as low, high, open and close, in that order.
            dataPoint = new MultiValueDataPoint<Date, Double>(valueDate.toDate(), lowY, highY, openY, closeY);
        }

        return dataPoint;
    }
    /**
     * New axes are built on each rebuild because redrawChartFromScratch removes the old ones
     * first.
     */
    private void createLineAxesAndData() {
        // setup axes
        final DateTimeAxis xAxis = new DateTimeAxis();
        configureXAxis(xAxis);

        final NumberAxis yAxis = new NumberAxis();
        configureYAxis(yAxis);

        // Labels and ticks at the ends of the visible range stay shown instead of being clipped
        // away.
        xAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
        xAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);

        mChart.setXAxis(xAxis);
        mChart.setYAxis(yAxis);

        // setup data
        SimpleDataAdapter<Date, Double> adapter = new SimpleDataAdapter<Date, Double>();
        DataPoint<Date, Double> dataPoint;
        int count = numberOfDataPointsForDisplay();

        // load values
        for (int i = 0; i < count; i++) {
            // Null points are skipped, so the adapter may hold fewer points than count.
            dataPoint = lineGraphDataPointAtIndex(i);
            if (dataPoint != null) {
                adapter.add(dataPoint);
            }
        }

        // create series
        Series series = getSeriesForGraphType();
        series.setDataAdapter(adapter);
        mChart.addSeries(series);

        mChart.redrawChart();
    }
    private void createStandardBarAxesAndData() {
        // setup axes
        final DateTimeAxis xAxis = new DateTimeAxis();
        configureXAxis(xAxis);

        final NumberAxis yAxis = new NumberAxis();
        configureYAxis(yAxis);
        // Bars use padded data bounds as their default range so small changes between days stay
        // visible.
        NumberRange range = getYRangeForBarGraph();
        if (range != null) {
            yAxis.setDefaultRange(range);
        }

        xAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
        xAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);

        mChart.setXAxis(xAxis);
        mChart.setYAxis(yAxis);

        // setup data
        List tickValues = new ArrayList();

        SimpleDataAdapter<Date, Double> adapter = new SimpleDataAdapter();
        DataPoint<Date, Double> dataPoint;
        int count = numberOfDataPointsForDisplay();

        // load values
        for (int i = 0; i < count; i++) {
            dataPoint = standardBarGraphDataPointAtIndex(i);
            if (dataPoint != null) {
                adapter.add(dataPoint);
                tickValues.add(dataPoint.getX());
            }
        }

        // With few columns, each bar gets its own labelled tick; with more, the axis picks its own
        // ticks so the labels do not crowd.
        if (count < X_AXIS_LABEL_THRESHOLD) {
            xAxis.setLabelFormat(new NumerousDateFormatter());
            xAxis.setMajorTickMarkValues(tickValues);
        }

        // create series
        Series series = getSeriesForGraphType();
        series.setDataAdapter(adapter);
        mChart.addSeries(series);

        mChart.redrawChart();
    }
    /**
     * Same steps as the standard bar builder, but it fills the adapter with candlestick points.
     */
    private void createDoubleBarAxesAndData() {
        // setup axes
        final DateTimeAxis xAxis = new DateTimeAxis();
        configureXAxis(xAxis);

        final NumberAxis yAxis = new NumberAxis();
        configureYAxis(yAxis);
        NumberRange range = getYRangeForBarGraph();
        if (range != null) {
            yAxis.setDefaultRange(range);
        }

        xAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
        xAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);

        mChart.setXAxis(xAxis);
        mChart.setYAxis(yAxis);

        // setup data
        List tickValues = new ArrayList();

        SimpleDataAdapter<Date, Double> adapter = new SimpleDataAdapter();
        DataPoint<Date, Double> dataPoint;
        int count = numberOfDataPointsForDisplay();

        // load values
        for (int i = 0; i < count; i++) {
            dataPoint = doubleBarGraphDataPointAtIndex(i);
            if (dataPoint != null) {
                tickValues.add(dataPoint.getX());
                adapter.add(dataPoint);
            }
        }

        // create series
        Series series = getSeriesForGraphType();
        series.setDataAdapter(adapter);
        mChart.addSeries(series);

        if (count < X_AXIS_LABEL_THRESHOLD) {
            xAxis.setLabelFormat(new NumerousDateFormatter());
            xAxis.setMajorTickMarkValues(tickValues);
        }

        mChart.redrawChart();
    }
    /**
     * Columns are flat, translucent white with no outline, and nothing is drawn below the
     * baseline.
     */
    private SeriesStyle columnSeriesStyle() {
        ColumnSeriesStyle style = new ColumnSeriesStyle();

        style.setAreaColor(WHITE_BAR_COLOR);
        style.setLineColorBelowBaseline(getResources().getColor(android.R.color.transparent));
        style.setFillStyle(SeriesStyle.FillStyle.FLAT);
        style.setLineColor(WHITE_BAR_COLOR);
        style.setLineShown(false);

        return style;
    }
    /**
     * The area under the line fades from opaque white down to fully transparent white.
     */
    private SeriesStyle lineSeriesStyle() {
        LineSeriesStyle lineStyle = new LineSeriesStyle();

        int baseColor = 0xffffffff;
        int transparentWhite = 0x00ffffff;
        int lineColor = 0xe6e6e6e6; // 90% opacity

        lineStyle.setFillStyle(SeriesStyle.FillStyle.GRADIENT);
        lineStyle.setAreaLineColor(lineColor); // main color
        lineStyle.setAreaLineWidth(1f);
        lineStyle.setAreaColor(baseColor);
        lineStyle.setAreaColorGradient(transparentWhite);

        return lineStyle;
    }
    /**
     * Financial candles are green when rising and red when falling. Other metrics use one white
     * shade for both, since their candles always rise anyway. Outlines are transparent in both
     * cases.
     */
    private SeriesStyle candlestickSeriesStyle() {
        CandlestickSeriesStyle candleStyle = new CandlestickSeriesStyle();

        if (mMetric.isFinancial()) {
            int darkGreen = 0xff88ff9c;
            int faintGreen = 0xbf21ff36;
            candleStyle.setRisingColor(darkGreen);
            candleStyle.setRisingColorGradient(faintGreen);

            int darkRed = 0xffff706b;
            int faintRed = 0xbfff241f;
            candleStyle.setFallingColor(darkRed);
            candleStyle.setFallingColorGradient(faintRed);

            candleStyle.setOutlineColor(getResources().getColor(android.R.color.transparent));
        } else {
            candleStyle.setRisingColor(WHITE_BAR_COLOR);
            candleStyle.setRisingColorGradient(WHITE_BAR_COLOR);
            candleStyle.setFallingColor(WHITE_BAR_COLOR);
            candleStyle.setFallingColorGradient(WHITE_BAR_COLOR);

            candleStyle.setOutlineColor(getResources().getColor(android.R.color.transparent));
        }

        return candleStyle;
    }
    /**
     * BAR_ANY and UNSET fall through with nothing drawn; bootstrapChart and changeGraphType both
     * resolve BAR_ANY before a redraw.
     */
    private void createSeries() {
        if (mCurrentGraphType == Graph.Type.BAR_STANDARD) {
            createStandardBarAxesAndData();
        } else if (mCurrentGraphType == Graph.Type.LINE) {
            createLineAxesAndData();
        } else if (mCurrentGraphType == Graph.Type.DOUBLE) {
            createDoubleBarAxesAndData();
        }
    }
    /**
     * Bar axes hide gridlines and use larger labels; line axes keep faint gridlines. The cast to
     * DateTimeAxis holds because every caller passes one. Panning and zooming are enabled for
     * every type.
     */
    private void configureXAxis(Axis axis) {
        if (graphTypeIsBar()) {
            AxisStyle axisStyle = axis.getStyle();

            GridlineStyle gridlineStyle = axisStyle.getGridlineStyle();
            gridlineStyle.setLineColor(0x1a808080);
            gridlineStyle.setGridlinesShown(false);
            axisStyle.setGridlineStyle(gridlineStyle);

            AxisTitleStyle titleStyle = axisStyle.getTitleStyle();
            titleStyle.setTextSize(11);
            axisStyle.setTitleStyle(titleStyle);

            TickStyle tickStyle = axisStyle.getTickStyle();
            tickStyle.setLabelTextSize(12f);
            tickStyle.setLabelColor(0xffffffff);
            tickStyle.setMajorTicksShown(false);
            tickStyle.setMinorTicksShown(false);
            axisStyle.setTickStyle(tickStyle);

            axis.setStyle(axisStyle);
        } else if (mCurrentGraphType == Graph.Type.LINE) {
            AxisStyle axisStyle = axis.getStyle();

            GridlineStyle gridlineStyle = axisStyle.getGridlineStyle();
            gridlineStyle.setLineColor(0x1a808080);
            axisStyle.setGridlineStyle(gridlineStyle);

            TickStyle tickStyle = axisStyle.getTickStyle();
            tickStyle.setMajorTicksShown(false);
            tickStyle.setMinorTicksShown(false);
            tickStyle.setLabelColor(0xffffffff);
            tickStyle.setLabelTextSize(11f);

            DateTimeAxis dateAxis = (DateTimeAxis) axis;
            addExcludedTimePeriodsToAxis(dateAxis);

            axisStyle.setTickStyle(tickStyle);

            axis.setStyle(axisStyle);
        }

        axis.enableGesturePanning(true);
        axis.enableGestureZooming(true);
        axis.enableMomentumPanning(true);
    }
    /**
     * The y axis looks the same for every graph type, with gridlines always shown.
     */
    private void configureYAxis(Axis axis) {
        AxisStyle axisStyle = axis.getStyle();

        GridlineStyle gridlineStyle = axisStyle.getGridlineStyle();
        gridlineStyle.setGridlinesShown(true);
        gridlineStyle.setLineWidth(1f);
        gridlineStyle.setLineColor(0x26ffffff);
        axisStyle.setGridlineStyle(gridlineStyle);

        TickStyle tickStyle = axisStyle.getTickStyle();
        tickStyle.setMajorTicksShown(false);
        tickStyle.setLabelColor(0xffffffff);
        tickStyle.setLabelTextSize(11f);

        axisStyle.setTickStyle(tickStyle);

        axis.setStyle(axisStyle);
        axis.enableGesturePanning(true);
        axis.enableGestureZooming(true);
        axis.enableMomentumPanning(true);
    }
    /**
     * Counting also refreshes the count fields as a side effect; the later redraw recomputes them
     * anyway.
     */
    private void updateNoDataIndicator() {
        if ( numberOfDataPointsForDisplay() == 0 ) {
            showNoDataIndicator();
        } else {
            hideNoDataIndicator();
        }
    }
    /**
     * Hides the share actions as well, because an empty chart has nothing to share.
     */
    private void showNoDataIndicator() {
        mNoDataContainer.setVisibility(View.VISIBLE);
        mChartView.setVisibility(View.GONE);
        mActionContainer.setVisibility(View.GONE);
    }
    private void hideNoDataIndicator() {
        mActionContainer.setVisibility(View.VISIBLE);
        mNoDataContainer.setVisibility(View.GONE);
        mChartView.setVisibility(View.VISIBLE);
    }

    private void clearChartSeries() {
        List<Series<?>> series = mChart.getSeries();

        for (Series<?> s : series) {
            mChart.removeSeries(s);
        }
    }
    private void clearChartAxes() {
        List<Axis<?, ?>> axes = mChart.getAllXAxes();

        for (Axis<?, ?> a : axes) {
            mChart.removeXAxis(a);
        }

        axes = mChart.getAllYAxes();

        for (Axis<?, ?> a: axes) {
            mChart.removeYAxis(a);
        }
    }
    /**
     * Axes and series are removed before new ones are added, so only the newly built axes and
     * series remain on the chart.
     */
    private void redrawChartFromScratch() {
        clearChartAxes();
        clearChartSeries();
        createSeries();
    }


    //*********************************************************************************************
    //  Delegates
    //*********************************************************************************************
    private Runnable deferLoad = new Runnable() {
        @Override
        public void run() {
            configureChartRangeButtons();
            reloadEventsAndRedraw(false);
        }
    };
    /**
     * Kept in a field so the target stays reachable while Picasso loads into it, and so onDestroy
     * can cancel it. A failed load only logs, leaving the default background.
     */
    private Target mBackgroundTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            mMetricBackgroundDrawable = new BitmapDrawable(getResources(), bitmap);

            if (mContainer != null) {
                mContainer.setBackground(mMetricBackgroundDrawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            Log.i(TAG, "picasso: onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            Log.i(TAG, "picasso: onPrepareLoad");
        }

    };

    /**
     * Delivered through Otto when a range button is tapped; the new range may need a fetch, so it
     * goes through reloadEventsAndRedraw.
     */
    @Subscribe
    public void onGraphButtonClick(GraphButtonsView.GraphButtonClick event) {
        mDataRange = event.button.dataRange;
        mGraphButtonsView.redraw();
        reloadEventsAndRedraw(false);
    }

    /**
     * Stops the spinner started by reloadEventsAndRedraw. On success it shows either the no-data
     * view or a rebuilt chart; on failure it shows a modal alert and leaves the chart as it was.
     */
    @Subscribe
    public void onPostFetchEventsAfterDate(PostFetchEventsAfterDate event) {
        Log.i(TAG, "onPostFetchEventsAfterDate");

        stopProgressSpinner();
        if (event.error == null) {
            if (mDataRange == Graph.DataRange.ALL) {
                mHasFetchedAll = true;
            }
            if (numberOfDataPointsForDisplay() == 0) {
                showNoDataIndicator();
            } else {
                hideNoDataIndicator();
                redrawChartFromScratch();
            }
        } else {
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        }
    }
    /**
     * Result of a fetch started by reloadEventsAndRedraw; a null error means the fetch succeeded.
     */
    public static class PostFetchEventsAfterDate {
        public NumerousError error;

        public PostFetchEventsAfterDate(NumerousError error) {
            this.error = error;
        }
    }
}
