package com.tordalor.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tordalor.AppTestCase;
import com.tordalor.R;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.DiscoverActivity;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.StreamItem;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DashboardRemoveTileByMetricId;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard and number-detail jobs, each from the launcher against the stand-in server. */
public class DashboardJobsTest extends AppTestCase {

    private static final String DEMO = "demo-api-key", ALICE = "alice-api-key";

    private DashboardActivity mDashboard;

    /** Stored order across two pages, a countdown that ticks, pull to refresh, the landscape grid. */
    @Test
    public void dashboardShowsFollowedNumbersInStoredOrder() throws Exception {
        String launch = createCountdown();
        storeOrder("2004 " + launch + " 2001", "2005");
        openDashboard("fb-demo");
        assertEquals(List.of("Longest run", "Launch", "Coffee cups today"), labels());
        assertEquals("01:00:00", tileValue("Longest run"));
        swipeTo(1);
        assertEquals(List.of("Savings goal"), labels());
        swipeTo(0);

        String before = tileValue("Launch");
        Thread.sleep(1100);
        idleFor(Duration.ofMillis(1100));
        assertNotEquals(before, tileValue("Launch"));

        api("POST", "/v1/metrics/2001/events", ALICE, "{\"value\":9}");
        pullToRefresh();
        assertEquals(0, runNextService().getIntExtra("page", -1));
        waitFor(() -> "9".equals(tileValue("Coffee cups today")));

        DashboardActivity turned = rotate(DashboardActivity.class);
        GridView all = turned.findViewById(R.id.grid_view);
        assertEquals(4, all.getAdapter().getCount());
        // A tile opens its number, and after going back another tile does too.
        shadowOf(all).performItemClick(0);
        follow(DisplayMetricDetailsActivity.class);
        pressBack();
        shadowOf(all).performItemClick(1);
        follow(DisplayMetricDetailsActivity.class);
    }

    /** First run of a user with no stored order: the followed numbers show, and their order is stored. */
    @Test
    public void firstRunWithoutStoredOrder() throws Exception {
        openDashboard("fb-alice");
        assertEquals(2, labels().size());
        waitFor(() -> api("GET", "/v1/users/1002/prefs", ALICE, null).has("sortOrder"));
    }

    /** Tiles dragged to other places, then to the next page: the order shown is saved and survives a refresh. */
    @Test
    public void dragTilesToReorder() throws Exception {
        api("POST", "/v1/users/1001/subscriptions/2021", DEMO, "{}");
        openDashboard("fb-demo");
        assertEquals(List.of("Office temperature", "Longest run", "Coffee cups today", "Savings goal"), labels());
        float[] first = centre(grid().getChildAt(0)), second = centre(grid().getChildAt(1)),
                third = centre(grid().getChildAt(2)), fourth = centre(grid().getChildAt(3));
        gesture(grid(), 800, first, third);
        assertEquals(List.of("Coffee cups today", "Longest run", "Office temperature", "Savings goal"), labels());
        waitFor(() -> sortOrder().equals("[[\"2001\",\"2004\",\"2021\",\"2005\"]]"));

        // Right over the second tile, then down to the fourth: each tile passed over moves.
        gesture(grid(), 800, first, second, fourth);
        assertEquals(List.of("Longest run", "Savings goal", "Office temperature", "Coffee cups today"), labels());
        waitFor(() -> sortOrder().equals("[[\"2004\",\"2005\",\"2021\",\"2001\"]]"));

        // Held against the right edge, the tile goes to the front of the next page.
        View from = grid().getChildAt(1);
        gesture(grid(), 800, centre(from), new float[] {grid().getWidth() - 5, from.getTop() + 10});
        waitFor(() -> sortOrder().equals("[[\"2004\",\"2021\",\"2001\"],[\"2005\"]]"));
        assertEquals(List.of("Savings goal"), labels());

        pullToRefresh();
        runNextService();
        swipeTo(0);
        assertEquals(List.of("Longest run", "Office temperature", "Coffee cups today"), labels());
    }

    /** A tap on a tile opens its details; the stream pages in as it scrolls; a channel is fetched once. */
    @Test
    public void numberDetails() throws Exception {
        api("POST", "/v1/users/1001/subscriptions/2021", DEMO, "{}");
        // The channel list is slow to come, so the detail screen fetches the number's channel.
        List<Runnable> slow = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        openDashboard("fb-demo");

        DisplayMetricDetailsActivity detail = tap("Coffee cups today");
        assertEquals("4", text(detail, R.id.primary_value));
        assertEquals(Color.BLACK, ((TextView) detail.findViewById(R.id.primary_value)).getShadowColor());
        assertEquals("Alice Example", text(detail, R.id.full_name));
        assertEquals("How many cups of coffee I have had today.", text(detail, R.id.description));
        assertEquals("3", text(detail, R.id.followers_count));
        ListView stream = detail.findViewById(R.id.list_view);
        waitFor(() -> stream.getAdapter().getCount() == 2 + 50);
        for (int n = 0; n < 20 && stream.getLastVisiblePosition() < stream.getCount() - 1; n++) {
            gesture(stream, 0, new float[] {100, stream.getHeight() - 10}, new float[] {100, 10});
            idleFor(Duration.ofSeconds(2));
        }
        waitFor(() -> stream.getAdapter().getCount() == 2 + 63);
        pressBack();

        for (int i = 0; i < 2; i++) {
            DisplayMetricDetailsActivity sensor = tap("Office temperature");
            waitFor(() -> "Demo Sensors".equals(text(sensor, R.id.channel_name))
                    && sensor.findViewById(R.id.channel_name).getVisibility() == View.VISIBLE);
            pressBack();
        }
        assertEquals(1, ShadowLog.getLogsForTag("Retrofit").stream()
                .filter(log -> log.msg.endsWith(":" + PORT + "/v1/channels/3001")).count());
        slow.forEach(Runnable::run);
        idle();
    }

    /** A typed value, and a countdown's new date, reach the server and the tiles. */
    @Test
    public void updateValueFromDetails() throws Exception {
        String launch = createCountdown();
        openDashboard("fb-demo");

        DisplayMetricDetailsActivity detail = tap("Savings goal");
        tapDrawer(detail, "Update This Number");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_value)).setText("45%");
        dialog.findViewById(R.id.button_save).performClick();
        runNextService();
        assertEquals("0.45", api("GET", "/v1/metrics/2005", DEMO, null).get("value").getAsString());
        waitFor(() -> "45%".equals(text(detail, R.id.primary_value)));
        pressBack();
        pullToRefresh();
        runNextService();
        waitFor(() -> "45%".equals(tileValue("Savings goal")));

        tapDrawer(tap("Launch"), "Change Event Date");
        dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2031, 4, 17);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(10);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(30);
        dialog.findViewById(R.id.close_button).performClick();
        runNextService();
        DateTime chosen = new DateTime(2031, 5, 17, 10, 30);
        assertEquals(chosen.getMillis() / 1000, api("GET", "/v1/metrics/" + launch, DEMO, null).get("value").getAsLong());
        pressBack();
        pullToRefresh();
        runNextService();
        waitFor(() -> MetricValue.timerStringForDate(chosen, MetricValue.TimerFormat.SHORT).equals(tileValue("Launch")));
    }

    /** Like and comment on another's number, delete one's own comment, and one's own event. */
    @Test
    public void likeCommentAndDelete() throws Exception {
        openDashboard("fb-demo");
        DisplayMetricDetailsActivity detail = tap("Coffee cups today");
        ListView stream = detail.findViewById(R.id.list_view);
        waitFor(() -> stream.getAdapter().getCount() > 2);

        detail.findViewById(R.id.like).performClick();
        waitFor(() -> "like".equals(item(stream, 0).kind) && "1001".equals(item(stream, 0).authorId));
        detail.findViewById(R.id.comment).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Tea next time?");
        confirm();
        waitFor(() -> "Tea next time?".equals(item(stream, 0).commentBody));
        assertEquals(2, interactions("like"));
        assertEquals(2, interactions("comment"));

        longPress(stream, 0);
        confirm();
        waitFor(() -> !"Tea next time?".equals(item(stream, 0).commentBody));
        assertEquals(1, interactions("comment"));
        pressBack();

        ListView events = tap("Longest run").findViewById(R.id.list_view);
        waitFor(() -> events.getAdapter().getCount() == 2 + 8);
        String newest = item(events, 0).id;
        longPress(events, 0);
        confirm();
        waitFor(() -> events.getAdapter().getCount() == 2 + 7);
        assertNotEquals(newest, item(events, 0).id);
        assertEquals(7, api("GET", "/v1/metrics/2004/events", DEMO, null).getAsJsonArray("events").size());
    }

    /** A stream whose first two pages hold only comments pages on to the number's updates. */
    @Test
    public void streamPagesThroughComments() throws Exception {
        for (int i = 0; i < 100; i++) {
            api("POST", "/v2/metrics/2005/interactions", DEMO, "{\"kind\":\"comment\",\"commentBody\":\"Nice\"}");
        }
        storeOrder("2005 2001");
        openDashboard("fb-demo");
        ListView stream = tap("Savings goal").findViewById(R.id.list_view);
        waitFor(() -> stream.getAdapter().getCount() == 2 + 50);
        for (int n = 0; n < 20 && stream.getAdapter().getCount() < 2 + 105; n++) {
            gesture(stream, 0, new float[] {100, stream.getHeight() - 10}, new float[] {100, 10});
            idleFor(Duration.ofSeconds(2));
        }
        assertEquals(2 + 105, stream.getAdapter().getCount());
    }

    /** Follow another's number onto the page one is on, stop following it, delete one's own. */
    @Test
    public void followStopFollowingAndDelete() throws Exception {
        storeOrder("2004 2001", "2005");
        openDashboard("fb-demo");
        swipeTo(1);
        tapDrawer(mDashboard, "Discover Numbers");
        GridView picks = follow(DiscoverActivity.class).findViewById(R.id.grid_view);
        waitFor(() -> picks.getAdapter().getCount() > 0);
        shadowOf(picks).performItemClick(0);
        idleFor(Duration.ofSeconds(1));
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        assertEquals("World population", text(detail, R.id.tertiary_value));
        int followers = Integer.parseInt(text(detail, R.id.followers_count));
        detail.findViewById(R.id.follow_container).performClick();
        runNextService();
        waitFor(() -> "Following".equals(text(detail, R.id.following)));
        assertEquals(String.valueOf(followers + 1), text(detail, R.id.followers_count));
        assertTrue(demoFollows("2002"));
        pressBack();
        pressBack();
        assertEquals(List.of("Savings goal", "World population"), labels());

        DisplayMetricDetailsActivity followed = tap("World population");
        followed.findViewById(R.id.follow_container).performClick();
        idle();
        assertEquals("Stop following \"World population\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        runNextService();
        assertTrue(followed.isFinishing());
        assertFalse(demoFollows("2002"));
        back();
        assertEquals(List.of("Savings goal"), labels());

        swipeTo(0);
        DisplayMetricDetailsActivity own = tap("Longest run");
        tapDrawer(own, "Delete This Number");
        assertEquals("Delete \"Longest run\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        runNextService();
        assertTrue(own.isFinishing());
        back();
        assertEquals(List.of("Coffee cups today"), labels());
        api("GET", "/v1/metrics/2004", DEMO, null, 404);
    }

    /**
     * The grid's own confirmation, on the second page, closes once the number is unfollowed.
     * Nothing in the app asks for it yet (DashboardRemoveTileByMetricId is never posted), so the
     * test posts the request that a tile's remove control would.
     */
    @Test
    public void unfollowFromTheGridOnTheSecondPage() throws Exception {
        storeOrder("2004 2001", "2005");
        openDashboard("fb-demo");
        swipeTo(1);
        Fragment page = null;
        for (Fragment f : mDashboard.getSupportFragmentManager().findFragmentByTag(DashboardActivity.PORTRAIT)
                .getChildFragmentManager().getFragments()) {
            page = f.getArguments().getInt("page") == 1 ? f : page;
        }
        BusProvider.getInstance().post(new DashboardRemoveTileByMetricId(1, "2005"));
        idle();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("removeMetricFragment"));
        assertEquals("Stop following \"Savings goal\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm();
        assertEquals(1, runNextService().getIntExtra("page", -1));
        assertFalse(demoFollows("2005"));
        assertNull(page.getChildFragmentManager().findFragmentByTag("removeMetricFragment"));
    }

    // ------------------------------------------------------------------ the phone's part

    /** Signs in, opens the launcher and the dashboard it starts, and runs the services started. */
    private void openDashboard(String token) {
        mDashboard = startSignedIn(token);
        waitFor(() -> grid() != null && grid().getChildCount() > 0);
    }

    /** A finger goes down at the first point, rests for holdMs, moves in steps through the others and lifts. */
    private static void gesture(View view, long holdMs, float[]... points) {
        long t = SystemClock.uptimeMillis(), at = t + holdMs;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        idleFor(Duration.ofMillis(holdMs));
        for (int leg = 1; leg < points.length; leg++) {
            float[] from = points[leg - 1], to = points[leg];
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, at += 10, MotionEvent.ACTION_MOVE,
                        from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
                idle();
            }
        }
        float[] end = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, at + 10, MotionEvent.ACTION_UP, end[0], end[1], 0));
        idle();
    }

    private static float[] centre(View v) {
        return new float[] {v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f};
    }

    /** The user taps the tile with this label, and its details open. */
    private DisplayMetricDetailsActivity tap(String label) {
        View tile = grid().getChildAt(labels().indexOf(label));
        gesture(grid(), 0, centre(tile), centre(tile));
        idleFor(Duration.ofSeconds(1));
        return follow(DisplayMetricDetailsActivity.class);
    }

    /** The finger rests on the stream's row at this position until the long press registers. */
    private static void longPress(ListView stream, int position) {
        stream.setSelectionFromTop(2 + position, 0);
        idle();
        View row = stream.getChildAt(2 + position - stream.getFirstVisiblePosition());
        gesture(stream, 1000, centre(row), centre(row));
    }

    /** A finger pulls the page down from the top and lets go. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid().getParent();
        gesture(swipe, 0, new float[] {100, 10}, new float[] {100, 400});
        assertTrue(swipe.isRefreshing());
        // The spinner settles; the framework tells its view of the animation's end while drawing
        // the screen, which Robolectric does not do.
        idleFor(Duration.ofSeconds(1));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) != grid()) {
                end.invoke(swipe.getChildAt(i));
            }
        }
        idle();
    }

    private void swipeTo(int page) {
        ((ViewPager) mDashboard.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        idle();
    }

    /** The user taps OK on the alert on screen. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ------------------------------------------------------------------ what is on screen

    /** The grid of the dashboard page on screen. */
    private RecyclerView grid() {
        ViewPager pager = mDashboard.findViewById(R.id.view_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.grid_view);
            }
        }
        return null;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            labels.add(text(grid().getChildAt(i), R.id.tertiary_value));
        }
        return labels;
    }

    private String tileValue(String label) {
        return text(grid().getChildAt(labels().indexOf(label)), R.id.primary_value);
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The stream's item at this position, below the two header rows. */
    private static StreamItem item(ListView stream, int position) {
        return (StreamItem) stream.getAdapter().getItem(2 + position);
    }

    // ------------------------------------------------------------------ the server's side

    /** The demo user makes a countdown an hour from now; its id. */
    private static String createCountdown() throws Exception {
        return api("POST", "/v1/metrics", DEMO, "{\"label\":\"Launch\",\"kind\":\"timer\",\"value\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").get("id").getAsString();
    }

    /** Stores the demo user's order, one string of ids per page. */
    private static void storeOrder(String... pages) throws Exception {
        List<List<String>> order = new ArrayList<>();
        for (String page : pages) {
            order.add(Arrays.asList(page.split(" ")));
        }
        JsonObject body = new JsonObject();
        body.addProperty("sortOrder", new Gson().toJson(order));
        api("PUT", "/v1/users/1001/prefs", DEMO, body.toString());
    }

    private static String sortOrder() throws Exception {
        return api("GET", "/v1/users/1001/prefs", DEMO, null).get("sortOrder").getAsString();
    }

    private static boolean demoFollows(String metricId) throws Exception {
        return api("GET", "/v1/metrics/" + metricId + "/subscriptions", DEMO, null, 200).toString().contains("\"userId\":\"1001\"");
    }

    /** The demo user's likes or comments on Alice's coffee. */
    private static int interactions(String kind) throws Exception {
        int n = 0;
        for (JsonElement i : api("GET", "/v2/metrics/2001/interactions", DEMO, null).getAsJsonArray("interactions")) {
            JsonObject o = i.getAsJsonObject();
            n += kind.equals(o.get("kind").getAsString()) && "1001".equals(o.get("authorId").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** A request to the stand-in server as another client would make it. */
    private static JsonObject api(String method, String path, String apiKey, String body) throws Exception {
        return api(method, path, apiKey, body, 200).getAsJsonObject();
    }

    private static JsonElement api(String method, String path, String apiKey, String body, int status) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + PORT + path)
                .header("Authorization", Credentials.basic(apiKey, ""))
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body))
                .build()).execute();
        assertEquals(status, response.code());
        return new JsonParser().parse(response.body().string());
    }
}
