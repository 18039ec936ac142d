/*
 * Robolectric tests that drive the app from a signed-in start through the discover tabs, search
 * tabs, a user's profile and the developer screens, checking what each adapter holds and which
 * activity each tap opens. AppTestCase supplies the flow helpers (startSignedIn, tapDrawer,
 * follow, idle, waitFor, pressBack, rotate). The private helpers here find a tab's list or grid
 * through the fragment of a given class and read Metric labels from its adapter. Each tap that
 * should open a screen comes just before the follow call naming that screen's class. One test
 * stops the server on PORT from an Otto bus subscriber and starts it again on the same port.
 */
package com.tordalor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.tordalor.AppTestCase;
import com.tordalor.R;
import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.ShinobiChart;
import com.tordalor.activities.AutocompleteSandboxActivity;
import com.tordalor.activities.ChannelDetailViewActivity;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.DiscoverActivity;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.activities.SandboxActivity;
import com.tordalor.activities.SearchActivity;
import com.tordalor.activities.SimpleChartActivity;
import com.tordalor.activities.SnapshotActivity;
import com.tordalor.activities.UserProfileViewActivity;
import com.tordalor.activities.UserProfileViewActivity.ChannelOrMetric;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchPopularMetrics;
import com.tordalor.fragments.DiscoverEditorsPicks;
import com.tordalor.fragments.DiscoverPopular;
import com.tordalor.fragments.SearchNumbersFragment;
import com.tordalor.fragments.SearchPeopleFragment;
import com.tordalor.views.AutoCompletePersonSearchView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Finding numbers and people: discover, search, profiles, and the developer screens. */
public class FindJobsTest extends AppTestCase {

    /**
     * The editors' picks grid must list seven labels in the server's order, and a tap on index 1
     * must open Gold's details. The popular tab must put Coffee cups today first, and its index 0
     * must open metric 2001.
     */
    @Test
    public void discoverShowsEditorsPicksInTheirOrderAndPopularNumbers() {
        tapDrawer(startSignedIn("fb-demo"), "Discover Numbers");
        DiscoverActivity discover = follow(DiscoverActivity.class);

        // The grid comes from the DiscoverEditorsPicks fragment and can be empty until its fetch
        // returns, so the next line waits for rows before the labels are read.
        GridView picks = grid(discover, DiscoverEditorsPicks.class);
        waitFor(() -> picks.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("World population", "Gold", "AAPL", "Coffee cups today", "New Year 2030",
                "San Francisco", "Office temperature"), labels(picks));
        shadowOf(picks).performItemClick(1);
        // The second of idle time sits between the click and follow, which expects the details
        // activity to have been started by then.
        idleFor(Duration.ofSeconds(1));
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        assertEquals("Gold", ((Metric) detail.getIntent().getParcelableExtra("metric")).label);
        pressBack();

        // Position 1 in the tab strip is the popular tab, as the fragment class looked up next
        // shows.
        tapTab(discover, 1);
        GridView popular = grid(discover, DiscoverPopular.class);
        waitFor(() -> popular.getAdapter().getCount() > 0);
        assertEquals("Coffee cups today", labels(popular).get(0));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // every owner is in

        shadowOf(popular).performItemClick(0);
        assertEquals("2001", ((Metric) follow(DisplayMetricDetailsActivity.class).getIntent()
                .getParcelableExtra("metric")).id);
    }

    /** Owner lookups that fail (the connection drops once the list is in) end the wait too. */
    @Test
    public void popularNumbersShowWhenOwnerLookupsFail() throws Exception {
        // A one-shot subscriber: on the first DidFetchPopularMetrics event it unregisters itself
        // and then stops the server, so the popular list has arrived but requests made after it
        // fail.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void onDidFetchPopularMetrics(DidFetchPopularMetrics event) {
                BusProvider.getInstance().unregister(this);
                server.stop();
            }
        });
        DashboardActivity dashboard = startSignedIn("fb-demo");
        // The first visit sees the failed lookups and must still get past the dialog wait; the
        // server is started again before leaving, so the second visit runs against a live server.
        for (int open = 0; open < 2; open++) {
            tapDrawer(dashboard, "Discover Numbers");
            DiscoverActivity discover = follow(DiscoverActivity.class);
            tapTab(discover, 1);
            GridView popular = grid(discover, DiscoverPopular.class);
            waitFor(() -> popular.getAdapter().getCount() > 0);
            // This wait is the real check of the test: the dialog must stop showing even though
            // the owner requests failed.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            if (open == 0) {
                server = StubServer.start(PORT); // the failed owners are asked again on the next visit
            }
            pressBack();
        }
    }

    @Test
    public void searchFindsNumbersByLabelAndDescriptionAndPeople() {
        tapDrawer(startSignedIn("fb-demo"), "Search");
        SearchActivity search = follow(SearchActivity.class);

        // The numbers list is taken once, before any search, so the same ListView is checked after
        // each query.
        ListView numbers = list(search, SearchNumbersFragment.class);
        // A two-letter query brings up the alert checked next, and the list stays at zero rows.
        searchFor(search, "ab");
        assertEquals("We Need More to Go On", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, numbers.getAdapter().getCount());

        // Label matches, then description matches ("...cups of coffee I have had today.").
        searchFor(search, "today");
        waitFor(() -> numbers.getAdapter().getCount() > 0);
        // The order matters: index 0 must be metric 2001, which the tap below checks.
        assertEquals(Arrays.asList("Coffee cups today", "Visitors today", "Coffee cups today"), labels(numbers));
        shadowOf(numbers).performItemClick(0);
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        assertEquals("2001", ((Metric) detail.getIntent().getParcelableExtra("metric")).id);
        pressBack();

        tapTab(search, 1);
        ListView people = list(search, SearchPeopleFragment.class);
        searchFor(search, "alice");
        waitFor(() -> people.getAdapter().getCount() > 0);
        // The people adapter holds ServerUser rows, not Metric, so labels() cannot read this list.
        assertEquals("alice", ((ServerUser) people.getAdapter().getItem(0)).userName);
        shadowOf(people).performItemClick(0);
        UserProfileViewActivity profile = follow(UserProfileViewActivity.class);
        assertEquals("Alice Example", ((TextView) profile.findViewById(R.id.full_name)).getText().toString());
    }

    @Test
    public void profileShowsTheUsersNumbersAndChannels() {
        tapDrawer(startSignedIn("fb-demo"), "Search");
        SearchActivity search = follow(SearchActivity.class);
        tapTab(search, 1);
        ListView people = list(search, SearchPeopleFragment.class);
        searchFor(search, "editor");
        waitFor(() -> people.getAdapter().getCount() > 0);
        shadowOf(people).performItemClick(0);
        UserProfileViewActivity profile = follow(UserProfileViewActivity.class);

        // Each profile item is a ChannelOrMetric with either metric set or, when metric is null,
        // channel. The "channel " prefix keeps the two kinds apart in one list: eight tiles, World
        // population first and the Demo Sensors channel last at index 7.
        GridView grid = (GridView) profile.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ChannelOrMetric item = (ChannelOrMetric) grid.getAdapter().getItem(i);
            tiles.add(item.metric != null ? item.metric.label : "channel " + item.channel.label);
        }
        assertEquals(8, tiles.size());
        assertEquals("World population", tiles.get(0));
        assertEquals("channel Demo Sensors", tiles.get(7));

        shadowOf(grid).performItemClick(0);
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        assertEquals("2002", ((Metric) detail.getIntent().getParcelableExtra("metric")).id);
        pressBack();
        // Index 7 is the channel tile, so the tap opens ChannelDetailViewActivity, whose "channel"
        // parcel must carry id 3001.
        shadowOf(grid).performItemClick(7);
        assertEquals("3001", ((Channel) follow(ChannelDetailViewActivity.class).getIntent()
                .getParcelableExtra("channel")).id);
    }

    /**
     * The developer screens: nothing in the app starts them (no menu or link names them), so they
     * are started with their plain intents, as a developer would.
     */
    @Test
    public void developerScreensDoWhatTheySetOut() {
        // Only signIn is called, not startSignedIn, so no dashboard opens; each developer screen
        // is launched directly with launch.
        signIn("fb-demo");
        SandboxActivity sandbox = launch(SandboxActivity.class);
        sandbox.findViewById(R.id.button).performClick();
        // The button starts a chooser whose EXTRA_INTENT carries the subject and text to share;
        // getNextStartedActivity reads that intent without running it.
        Intent share = shadowOf(sandbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Some Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A fabulous description http://foo.com", send.getStringExtra(Intent.EXTRA_TEXT));

        AutocompleteSandboxActivity people = launch(AutocompleteSandboxActivity.class);
        AutoCompletePersonSearchView field = (AutoCompletePersonSearchView) people.findViewById(R.id.searchView);
        // Focusing and then appending types "ali" as a user would, so the view's suggestion
        // filtering runs; the adapter gets rows before a suggestion is picked.
        field.requestFocus();
        field.append("ali");
        waitFor(() -> field.getAdapter().getCount() > 0);
        assertEquals("alice", ((ServerUser) field.getAdapter().getItem(0)).userName);
        // The drop-down is shown and row 0 selected before performCompletion, so the completion
        // takes that row; the view then holds exactly one object, alice.
        field.showDropDown();
        field.setListSelection(0);
        field.performCompletion();
        assertEquals(1, field.getObjects().size());
        assertEquals("alice", field.getObjects().get(0).userName);

        SimpleChartActivity chart = launch(SimpleChartActivity.class);
        ShinobiChart columns = ((ChartFragment) chart.getFragmentManager().findFragmentById(R.id.chart)).getShinobiChart();
        assertTrue(columns.getSeries().get(0) instanceof ColumnSeries);
        assertTrue(columns.getAllXAxes().get(0) instanceof DateTimeAxis);
        // Swap must replace the column series and date-time axis with a line series on a number
        // axis. The size check shows the old series is removed, not kept beside the new one.
        chart.findViewById(R.id.swap).performClick();
        assertEquals(1, columns.getSeries().size());
        assertTrue(columns.getSeries().get(0) instanceof LineSeries);
        assertTrue(columns.getAllXAxes().get(0) instanceof NumberAxis);
        // Rotation gives a new activity instance, so its chart fragment is looked up again after
        // swap is clicked on it.
        chart = rotate(SimpleChartActivity.class);
        chart.findViewById(R.id.swap).performClick();
        assertTrue(((ChartFragment) chart.getFragmentManager().findFragmentById(R.id.chart)).getShinobiChart()
                .getSeries().get(0) instanceof LineSeries);

        SnapshotActivity snapshot = launch(SnapshotActivity.class);
        ImageView image = (ImageView) snapshot.findViewById(R.id.myimageview);
        // The bitmap is read before and after five seconds of idle time. A different object means
        // the activity put in a new bitmap, and the new one must be as tall as the chart view.
        Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
        idleFor(Duration.ofSeconds(5));
        Bitmap after = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(before, after);
        assertEquals(snapshot.findViewById(R.id.chart).getHeight(), after.getHeight());
    }

    /**
     * Types the query and presses Enter. The field hands the key to its editor-action listener, as
     * TextView does (Robolectric's TextView shadow keeps key presses to itself).
     */
    private static void searchFor(SearchActivity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.search);
        field.setText(query);
        // Both halves of the Enter press go to onEditorAction with IME_NULL, the action id
        // TextView passes for a key event. The idle that follows lets the search run before the
        // caller reads the list.
        search.onEditorAction(field, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.onEditorAction(field, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static ListView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        return (ListView) fragment(activity, tab).getView().findViewById(R.id.list_view);
    }

    /**
     * Returns the first fragment in the support fragment manager that is an instance of the class.
     * An absent tab fails here with its name, not later as a null.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The grid of the discover tab held by a fragment of this class. */
    private static GridView grid(DiscoverActivity discover, Class<? extends Fragment> tab) {
        return (GridView) fragment(discover, tab).getView().findViewById(R.id.grid_view);
    }

    /**
     * Every item is cast to Metric, so this works only on lists whose rows are Metric; a people
     * list would throw ClassCastException.
     */
    private static List<String> labels(AdapterView<?> list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((Metric) list.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    /** Taps the tab at this position in the screen's sliding tab strip. */
    private static void tapTab(Activity activity, int position) {
        // The first child of sliding_tabs is the strip holding one view per tab, so position
        // counts tabs from 0. The idle after the click lets the pager switch before the caller
        // looks up that tab's fragment.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        idle();
    }
}
