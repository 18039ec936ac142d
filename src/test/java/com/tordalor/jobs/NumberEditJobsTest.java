/*
 * Robolectric tests that drive one number's details screen through the app's own UI and then check
 * the result both on screen and on the local test server. Each test reaches the details through
 * openNumber, which signs in, waits for the dashboard tile and taps it with raw touch events. It
 * then opens an editor from the drawer, saves it with save, and goes back before asserting. The
 * server side is read over HTTP by get and call with the demo user's key, so a change shown on
 * screen but never sent still fails. The private helpers hold no state between calls; they work on
 * whichever activity is on top at that moment.
 */
package com.tordalor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.ShinobiChart;
import com.tordalor.AppTestCase;
import com.tordalor.R;
import com.tordalor.activities.*;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.dragdrop.DashboardGridRecyclerViewAdapter;
import com.tordalor.types.GraphRangeButton;
import com.tordalor.views.AutoCompletePersonSearchView;
import com.tordalor.views.GraphButtonsView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs on one number from its details: editing, notifications, permissions, followers, sharing, landscape. */
public class NumberEditJobsTest extends AppTestCase {

    /** The permission editor's drop-down of people shows only in a shown window. */
    @Override
    protected boolean showsWindows() {
        return true;
    }

    @Test
    public void editTitleDescriptionUrlUnitsAndPrivacy() {
        openNumber("2004");
        tapDrawer(top(), "Change Title & Description");
        MetricEditBasicInfoActivity basic = follow(MetricEditBasicInfoActivity.class);
        basic.mTitle.setText("Longest run ever");
        basic.mDescription.setText("Kept since spring.");
        save(basic);
        // The new title is read from the screen reached by going back, while the description is
        // read from the top screen. The last assertion of the test then checks all six fields
        // again on the server.
        assertEquals("Longest run ever", text(back(), R.id.tertiary_value));
        assertEquals("Kept since spring.", text(top(), R.id.description));

        tapDrawer(top(), "More Info URL");
        MetricEditMoreInfoURLActivity url = follow(MetricEditMoreInfoURLActivity.class);
        url.mUrl.setText("runs.example/me");
        save(url);
        back().findViewById(R.id.more_info).performClick();
        assertEquals("http://runs.example/me", started().getDataString());

        tapDrawer(top(), "Change Units");
        MetricEditUnitsActivity units = follow(MetricEditUnitsActivity.class);
        ((EditText) units.findViewById(R.id.unit_singular)).setText("run");
        ((EditText) units.findViewById(R.id.unit_plural)).setText("runs");
        save(units);
        assertEquals("runs", text(back(), R.id.secondary_value));

        tapDrawer(top(), "Privacy");
        MetricEditPrivacyActivity privacy = follow(MetricEditPrivacyActivity.class);
        privacy.findViewById(R.id.visibility_unlisted).performClick();
        save(privacy);
        back();
        // values reads the keys in the order given, so the list lines up with label, description,
        // moreURL, unit, units and visibility; for example unit is "run" and units is "runs".
        assertEquals("[Longest run ever, Kept since spring., runs.example/me, run, runs, unlisted]",
                values(get("/v1/metrics/2004"), "label", "description", "moreURL", "unit", "units", "visibility"));
    }

    @Test
    public void changePhotoFromStockLibraryAndCamera() throws IOException {
        // The package manager reports a camera before any screen opens, so the camera path later
        // in this test runs on a device that has one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openNumber("2004");
        photoSource(R.id.choose_from_stock);
        GridView grid = follow(MetricStockPhotoPickerActivity.class).findViewById(R.id.grid_view);
        // Every stock photo named sunset is clicked, since the loop does not stop after a match.
        // If none has that name nothing is clicked and the later photoId assertions fail.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("sunset".equals(((MetricStockPhotoPickerActivity.StockPhoto) grid.getAdapter().getItem(i)).name)) {
                shadowOf(grid).performItemClick(i);
            }
        }
        back();
        // Picking a photo reopens the details, so the choice is checked both in the metric handed
        // to the new details and on the server.
        assertEquals("sunset", shownAgain().photoId);
        assertEquals("sunset", get("/v1/metrics/2004").get("photoId").getAsString());

        photoSource(R.id.choose_from_library);
        pictureFrom(MetricLibraryPhotoPickerActivity.class);
        String libraryURL = shownAgain().photoURL;
        assertTrue(libraryURL.contains("/photos/metric-2004-"));
        assertEquals(libraryURL, get("/v1/metrics/2004").get("photoURL").getAsString());

        photoSource(R.id.choose_from_camera);
        pictureFrom(MetricPhotoCameraActivity.class);
        String cameraURL = shownAgain().photoURL;
        // Two uploads of the same number get different addresses under the same prefix, so the
        // camera photo must not reuse the library photo's URL.
        assertTrue(cameraURL.contains("/photos/metric-2004-") && !cameraURL.equals(libraryURL));
        assertEquals(cameraURL, get("/v1/metrics/2004").get("photoURL").getAsString());
    }

    @Test
    public void notificationThresholdsOfAFollowedNumber() {
        openNumber("2001");
        tapDrawer(top(), "Notifications");
        SubscriptionNotificationsActivity notifications = follow(SubscriptionNotificationsActivity.class);
        notifications.findViewById(R.id.notifications_toggle).performClick();
        notifications.findViewById(R.id.above_row).performClick();
        Activity editor = follow(SubscriptionNotificationThresholdEditorActivity.class);
        ((EditText) editor.findViewById(R.id.threshold_value)).setText("-");   // a sign alone is no number
        editor.findViewById(R.id.button_save).performClick();
        // The refused value keeps the editor open, so the same editor takes the valid value next.
        assertEquals("Please enter a valid number.", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.threshold_value)).setText("10");
        editor.findViewById(R.id.button_save).performClick();
        back();
        threshold(R.id.below_row, "2");
        threshold(R.id.percentage_row, "25");
        // The percentage row shows the stored 25 with a percent sign added; the above and below
        // rows show plain numbers.
        assertEquals("25%", text(notifications, R.id.percentage_value));
        notifications.findViewById(R.id.comments_checkbox).performClick();
        save(notifications);
        back();
        // Each threshold is paired with its Set flag: 10 with notifyWhenAboveSet, 2 with
        // notifyWhenBelowSet and 25 with notifyOnPercentChangeSet, all true, followed by
        // notifyOnComment true from the checkbox.
        assertEquals("[true, 10, true, 2, true, 25, true, true]", values(subscription("2001"), "notificationsEnabled",
                "notifyWhenAbove", "notifyWhenAboveSet", "notifyWhenBelow", "notifyWhenBelowSet",
                "notifyOnPercentChange", "notifyOnPercentChangeSet", "notifyOnComment"));

        // The details keep what was saved: the screen opens with it.
        tapDrawer(top(), "Notifications");
        notifications = follow(SubscriptionNotificationsActivity.class);
        assertEquals("10", text(notifications, R.id.above_value));
        assertEquals("2", text(notifications, R.id.below_value));
        assertTrue(((CheckBox) notifications.findViewById(R.id.comments_checkbox)).isChecked());
    }

    @Test
    public void notificationsOfADateNumber() {
        // The date number's notification screen is reached only once it is followed, so the follow
        // is made directly on the server first.
        post("/v1/users/1001/subscriptions/2003", "");   // the demo user follows New Year 2030
        openNumber("2003");
        tapDrawer(top(), "Notifications");
        SubscriptionNotificationsForDateMetricActivity notifications =
                follow(SubscriptionNotificationsForDateMetricActivity.class);
        assertEquals("2 weeks before", text(notifications, R.id.two_weeks_label));
        assertFalse(((CheckBox) notifications.findViewById(R.id.time_of_event_checkbox)).isChecked());   // none set yet
        notifications.findViewById(R.id.notifications_toggle).performClick();
        notifications.findViewById(R.id.one_day_row).performClick();
        notifications.findViewById(R.id.comments_container).performClick();
        notifications.findViewById(R.id.follows_container).performClick();
        save(notifications);
        back();
        // A date number has no thresholds of its own. The one-day row is stored in notifyWhenBelow
        // as 86400, the seconds in a day, with notifyWhenBelowSet true. Likes stay false because
        // only the comments and follows containers were tapped.
        assertEquals("[true, 86400, true, true, false, true]", values(subscription("2003"), "notificationsEnabled",
                "notifyWhenBelow", "notifyWhenBelowSet", "notifyOnComment", "notifyOnLike", "notifyOnFollow"));

        // Reopened with that row ticked: a week before is picked, then unticked, and no reminder stays.
        tapDrawer(top(), "Notifications");
        notifications = follow(SubscriptionNotificationsForDateMetricActivity.class);
        assertTrue(((CheckBox) notifications.findViewById(R.id.one_day_checkbox)).isChecked());
        // Two taps on the same row tick it and then untick it, leaving neither reminder row
        // ticked.
        notifications.findViewById(R.id.one_week_row).performClick();
        notifications.findViewById(R.id.one_week_row).performClick();
        save(notifications);
        back();
        JsonObject saved = subscription("2003");
        // This passes only if notifyWhenBelow is absent and notifyWhenBelowSet is false, so an
        // untick must clear the stored value, not just the flag.
        assertFalse(saved.has("notifyWhenBelow") || saved.get("notifyWhenBelowSet").getAsBoolean());
        tapDrawer(top(), "Notifications");
        notifications = follow(SubscriptionNotificationsForDateMetricActivity.class);
        assertFalse(((CheckBox) notifications.findViewById(R.id.one_week_checkbox)).isChecked()
                || ((CheckBox) notifications.findViewById(R.id.one_day_checkbox)).isChecked());

        // A day before is ticked and saved, then unticked by its box (not its row) and saved.
        notifications.findViewById(R.id.one_day_row).performClick();
        save(notifications);
        back();
        tapDrawer(top(), "Notifications");
        notifications = follow(SubscriptionNotificationsForDateMetricActivity.class);
        // The box is clicked directly, not its row, to prove that the checkbox alone also clears
        // the reminder.
        notifications.findViewById(R.id.one_day_checkbox).performClick();
        save(notifications);
        back();
        saved = subscription("2003");
        assertFalse(saved.has("notifyWhenBelow") || saved.get("notifyWhenBelowSet").getAsBoolean());
    }

    /** Developer Info from the drawer of one's own number and of another's: the number's id and API address. */
    @Test
    public void developerInfoOfANumber() {
        DashboardActivity dashboard = startSignedIn("fb-demo");
        // The first id is a number the demo user owns and the second one the user only follows, so
        // both drawer paths are covered.
        for (String metricId : List.of("2004", "2001")) {
            tapDrawer(openNumber(dashboard, metricId), "Developer Info");
            MetricDeveloperInfoActivity info = follow(MetricDeveloperInfoActivity.class);
            assertEquals(metricId, text(info, R.id.metric_id));
            // The shown address is the api_endpoint string resource followed by /v1/metrics/ and
            // the id.
            assertEquals(info.getString(R.string.api_endpoint) + "/v1/metrics/" + metricId, text(info, R.id.api_url));
            pressBack();
            // Two presses leave the info screen and then the details, returning to the dashboard
            // used by the next pass.
            pressBack();
        }
    }

    @Test
    public void grantAndChangePermissionsOfOwnNumber() {
        openNumber("2004");
        tapDrawer(top(), "Privacy");
        follow(MetricEditPrivacyActivity.class).findViewById(R.id.add_people).performClick();
        MetricPermissionsEditorActivity editor = follow(MetricPermissionsEditorActivity.class);
        AutoCompletePersonSearchView search = editor.findViewById(R.id.search_users);
        search.requestFocus();
        // The letters are appended to the field's editable text, as typing does, rather than
        // replacing it.
        search.getText().append("ali");   // typed into the field
        // Suggestions arrive asynchronously from the server, so the popup is awaited before the
        // first one is selected and completed.
        waitFor(search::isPopupShowing);
        search.setListSelection(0);
        search.performCompletion();
        editor.findViewById(R.id.row_can_update).performClick();
        save(editor);
        back();
        waitFor(() -> permissionShown().equals("alice Can update"));
        // For the person picked, user 1002 on the server, "Can update" means readMetric and
        // updateValue are true while editMetric stays false.
        assertEquals("[true, true, false]",
                values(get("/v1/metrics/2004/permissions/1002"), "readMetric", "updateValue", "editMetric"));

        // Alice's row opens her permission; she may now edit the number too.
        shadowOf((ListView) top().findViewById(R.id.permissions_list)).performItemClick(0);
        editor = follow(MetricPermissionsEditorActivity.class);
        editor.findViewById(R.id.row_can_edit).performClick();
        save(editor);
        back();
        waitFor(() -> permissionShown().equals("alice Can edit"));
        assertTrue(get("/v1/metrics/2004/permissions/1002").get("editMetric").getAsBoolean());

        // A single save the server refuses (the number was deleted meanwhile) leaves the editor open.
        shadowOf((ListView) top().findViewById(R.id.permissions_list)).performItemClick(0);
        editor = follow(MetricPermissionsEditorActivity.class);
        // Deleting the number before saving makes the server refuse the save.
        call("DELETE", "/v1/metrics/2004", null);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(editor.isFinishing());
        // The editor stays unfinished with RESULT_CANCELED, so the privacy screen gets no change
        // back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** The owner removes a person's permissions with a long press on their row. */
    @Test
    public void removePermissionOfOwnNumber() {
        // Signed in as the other user, who owns number 2005 and whose privacy list already shows
        // the demo user.
        openNumber(startSignedIn("fb-alice"), "2005");
        tapDrawer(top(), "Privacy");
        follow(MetricEditPrivacyActivity.class);
        waitFor(() -> permissionShown().startsWith("demo "));
        ListView people = top().findViewById(R.id.permissions_list);
        // The long-press listener is called directly with position 0 and id 0, for the first row.
        people.getOnItemLongClickListener().onItemLongClick(people, people.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> permissionShown().isEmpty());
    }

    @Test
    public void followersOfANumberOpenTheirProfiles() {
        openNumber("2001");
        top().findViewById(R.id.followers_count).performClick();
        ListView list = follow(MetricFollowersActivity.class).findViewById(R.id.list_view);
        // Three followers are expected, so the loop below visits each row once.
        waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // The follower is read before the click, so the profile's name can be compared with
            // the row that opened it.
            ServerUser follower = (ServerUser) list.getAdapter().getItem(i);
            shadowOf(list).performItemClick(i);
            UserProfileViewActivity profile = follow(UserProfileViewActivity.class);
            assertEquals(follower.userName, text(profile, R.id.user_name));
            // The profile is checked only once its grid of numbers has filled, and only then is it
            // left.
            waitFor(() -> ((GridView) profile.findViewById(R.id.grid_view)).getAdapter().getCount() > 0);
            pressBack();
        }
    }

    @Test
    public void shareANumberAndItsChart() {
        // A messaging activity with a SENDTO filter for the mmsto scheme is registered, so the SMS
        // share finds an app to handle it.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        IntentFilter mms = new IntentFilter(Intent.ACTION_SENDTO);
        mms.addDataScheme("mmsto");
        mms.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(messages);   // the phone has a messaging app
        packages.addIntentFilterForActivity(messages, mms);
        // The static token is set before the sign-in button is tapped in openNumber.
        LoginManager.sNextToken = "fb-demo";
        // The share link is /m/ followed by the toBase36 form of the metric the details were
        // opened with.
        String link = "/m/" + metricShown(openNumber("2004", R.id.facebook_sign_in)).toBase36();

        Intent email = shared(R.id.email);
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        Intent sms = shared(R.id.sms);
        // The SMS intent carries an empty mmsto: address and puts the text, link included, in the
        // sms_body extra.
        assertEquals("mmsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        assertTrue(shared(R.id.facebook).getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // The landscape chart shares a picture of itself.
        Fragment chart = rotate(DisplayMetricDetailsActivity.class).getSupportFragmentManager().findFragmentByTag("landscape");
        chart.getView().findViewById(R.id.share).performClick();
        // Idling lets the share prompt fragment be added before its email button is looked up.
        idle();
        chart.getChildFragmentManager().findFragmentByTag("shareMetricWithGraph").getView()
                .findViewById(R.id.email).performClick();
        Intent withChart = chosen();
        assertTrue(withChart.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The chart picture travels as the stream URI; its path is opened as a file to check that
        // it was written under a chart_ name.
        File picture = new File(((Uri) withChart.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.getName().startsWith("chart_") && picture.length() > 0);
    }

    @Test
    public void shareANumberOnTwitter() {
        TwitterLoginButton.sNextToken = "tw-demo";
        String link = "/m/" + metricShown(openNumber("2004", R.id.twitter_sign_in)).toBase36();
        assertTrue(shared(R.id.twitter).getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void landscapeChartWithRangesAndTypes() {
        // Number 2001 holds enough daily values to draw a line and a stock photo for the
        // background.
        openNumber("2001");   // 60 days of counts, with a stock photo
        View view = rotate(DisplayMetricDetailsActivity.class).getSupportFragmentManager().findFragmentByTag("landscape").getView();
        ShinobiChart chart = ((ChartView) view.findViewById(R.id.chart_fragment_container)).getShinobiChart();
        waitFor(() -> !chart.getSeries().isEmpty());
        assertTrue(chart.getSeries().get(0) instanceof LineSeries);
        assertEquals(View.GONE, view.findViewById(R.id.no_data_container).getVisibility());
        // With false, ranges lists the buttons not hidden, so all four ranges are offered with the
        // line chart.
        assertEquals("[1d, 1w, 1m, Max]", ranges(view, false));
        waitFor(() -> view.findViewById(R.id.chart_window_container).getBackground() instanceof BitmapDrawable);

        ViewGroup buttons = view.findViewById(R.id.graph_buttons);
        // The second button is 1w, and after the click it is the only one selected.
        buttons.getChildAt(1).performClick();
        waitFor(() -> ranges(view, true).equals("[1w]"));
        view.findViewById(R.id.graph_icon).performClick();   // bars, which have no day range
        waitFor(() -> !(chart.getSeries().get(0) instanceof LineSeries));
        // Switching to bars hides 1d, and switching back to the line shows it again.
        assertEquals("[1w, 1m, Max]", ranges(view, false));
        view.findViewById(R.id.graph_icon).performClick();   // the line again
        waitFor(() -> chart.getSeries().get(0) instanceof LineSeries);
        assertEquals("[1d, 1w, 1m, Max]", ranges(view, false));
    }

    @Test
    public void landscapeChartWhenTheLatestItemsAreComments() {
        // Fifty comments come after the number's last value update, so the first page of its
        // stream holds only comments.
        for (int i = 0; i < 50; i++) {
            post("/v2/metrics/2005/interactions", "{\"kind\":\"comment\",\"commentBody\":\"Nice\"}");
        }
        openNumber("2005");   // the stream's first page holds no value update
        View view = rotate(DisplayMetricDetailsActivity.class).getSupportFragmentManager().findFragmentByTag("landscape").getView();
        // Even with no value in the first page, the chart opens with the 1d range selected.
        assertEquals("[1d]", ranges(view, true));
    }

    @Test
    public void landscapeCountdownOfADateNumber() {
        post("/v1/users/1001/subscriptions/2003", "");
        openNumber("2003");
        DisplayMetricDetailsActivity detail = rotate(DisplayMetricDetailsActivity.class);
        assertEquals("New Year 2030", text(detail, R.id.title));
        // toDays truncates, so the expected count is whole days left until the fixed epoch second.
        // The screen's grouping commas are removed before the comparison.
        long days = Duration.between(Instant.now(), Instant.ofEpochSecond(1893456000L)).toDays();
        assertEquals(String.valueOf(days), text(detail, R.id.days).replace(",", ""));
    }

    // ---------------------------------------------------------------- moving through the app

    /** Signed in as the demo user: launcher, dashboard, a tap on the number's tile, its details. */
    private DisplayMetricDetailsActivity openNumber(String metricId) {
        return openNumber(startSignedIn("fb-demo"), metricId);
    }

    /** The same, signing in on the launcher with this button. */
    private DisplayMetricDetailsActivity openNumber(String metricId, int signInButton) {
        launch(LoginActivity.class).findViewById(signInButton).performClick();
        DashboardActivity dashboard = follow(DashboardActivity.class);
        runStartedServices();
        return openNumber(dashboard, metricId);
    }

    /** A tap on the number's tile on the dashboard; its details, once their stream is in. */
    private DisplayMetricDetailsActivity openNumber(DashboardActivity dashboard, String metricId) {
        // The tile's view exists only once its holder is laid out, so tile is polled until it is
        // not null.
        waitFor(() -> tile(dashboard, metricId) != null);
        View tile = tile(dashboard, metricId);
        // getLeft and getTop are in the parent's coordinates, so the tap goes to the parent at the
        // tile's centre. For example, left 0 and width 200 give x = 100.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ((View) tile.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) tile.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(Duration.ofSeconds(1));   // the tile's scale-in
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        // More than two rows is taken as a sign that the details' stream has loaded.
        waitFor(() -> detail.findViewById(R.id.list_view) != null
                && ((ListView) detail.findViewById(R.id.list_view)).getAdapter().getCount() > 2);   // its stream
        return detail;
    }

    /**
     * Returns null when the grid or its adapter is missing, when no item equals the id, or when
     * the matching item has no laid-out holder. The first matching position wins.
     */
    private static View tile(Activity dashboard, String metricId) {
        RecyclerView grid = dashboard.findViewById(R.id.grid_view);
        DashboardGridRecyclerViewAdapter adapter = grid == null ? null : (DashboardGridRecyclerViewAdapter) grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (metricId.equals(adapter.getItem(i))) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private void photoSource(int button) {
        // The photo prompt is a fragment tagged photoPrompt on the top activity; the button picks
        // the stock, library or camera source.
        tapDrawer(top(), "Change Photo");
        ((FragmentActivity) top()).getSupportFragmentManager().findFragmentByTag("photoPrompt").getView()
                .findViewById(button).performClick();
    }

    /** The picker starts the gallery or the camera, which hands back a small JPEG. */
    private void pictureFrom(Class<? extends Activity> pickerClass) throws IOException {
        Activity picker = follow(pickerClass);
        // The picker's request for a result tells the two cases apart: a camera request carries
        // EXTRA_OUTPUT, and the gallery request does not.
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // where the camera writes
        // The camera is to write to the given path, while the gallery's file is a new temp file.
        File file = output != null ? new File(output.getPath()) : File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed as a JPEG at quality 90 stands for the photo taken or
            // picked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result has no data because the file is already at the output path; the
        // gallery result carries the file's URI as its data.
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)));
        waitFor(picker::isFinishing);
        // The picker closes first, then back returns to the screen that opened it.
        back();
    }

    /** After a photo change the prompt opens the details anew; the number they show, once drawn. */
    private Metric shownAgain() {
        DisplayMetricDetailsActivity detail = follow(DisplayMetricDetailsActivity.class);
        // The details are counted as shown once the background image has a drawable.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.background)).getDrawable() != null);
        return metricShown(detail);
    }

    private static Metric metricShown(Activity detail) {
        // The details read their metric from the intent extra named metric, so that is the number
        // they show.
        return detail.getIntent().getParcelableExtra("metric");
    }

    private void threshold(int row, String value) {
        // Opens the threshold editor from the given row of the top screen, saves the value and
        // returns, unlike the first threshold in the test, which is also checked against a bad
        // value.
        top().findViewById(row).performClick();
        Activity editor = follow(SubscriptionNotificationThresholdEditorActivity.class);
        ((EditText) editor.findViewById(R.id.threshold_value)).setText(value);
        editor.findViewById(R.id.button_save).performClick();
        back();
    }

    /** The first row of the privacy screen's people: user name and access. */
    private String permissionShown() {
        ListView people = top().findViewById(R.id.permissions_list);
        // Rows are built before reading, so the first child exists once the adapter has data. An
        // empty list gives an empty string.
        shadowOf(people).populateItems();
        return people.getChildCount() == 0 ? ""
                : text(people.getChildAt(0), R.id.user_name) + " " + text(people.getChildAt(0), R.id.access);
    }

    /** The demo user's subscription to the number, as the server keeps it. */
    private static JsonObject subscription(String metricId) {
        // The subscriptions are listed from the v2 endpoint and matched by metricId. If none
        // matches, the test fails with the id in the message.
        for (JsonElement e : get("/v2/users/1001/subscriptions").getAsJsonArray("subscriptions")) {
            if (metricId.equals(e.getAsJsonObject().get("metricId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("not followed: " + metricId);
    }

    /** Taps share on the details, then this way of sharing; what the phone is asked to send. */
    private Intent shared(int way) {
        // The share prompt is a child of the fragment tagged portrait, so sharing here needs the
        // details in portrait. Idling between the taps lets each fragment be added.
        shadowOf(top()).clickMenuItem(R.id.action_share);
        idle();
        Fragment portrait = ((FragmentActivity) top()).getSupportFragmentManager().findFragmentByTag("portrait");
        portrait.getChildFragmentManager().findFragmentByTag("sharePrompt").getView().findViewById(way).performClick();
        idle();
        return chosen();
    }

    /** The intent the app last offered to the phone's chooser. */
    private static Intent chosen() {
        Intent chooser = started();
        // The app is expected to wrap every share in a chooser; the intent inside, from
        // EXTRA_INTENT, is what the assertions inspect.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The labels of the chart's range buttons shown, or of the selected one. */
    private static String ranges(View chart, boolean selected) {
        List<String> labels = new ArrayList<>();
        for (GraphRangeButton button : ((GraphButtonsView) chart.findViewById(R.id.graph_buttons)).getButtons()) {
            // With selected true only the selected buttons count; otherwise every button not
            // hidden counts, whether selected or not.
            if (selected ? button.selected : !button.hidden) {
                labels.add(button.label);
            }
        }
        return labels.toString();
    }

    /** Taps the save action and waits for the screen to close. */
    private static void save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The action only starts the save, so the helper waits for the screen to finish before the
        // caller goes back.
        waitFor(screen::isFinishing);
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view finds any view in the activity's window, fragments
        // included.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each value is turned into a string in the order of the keys, so booleans and numbers compare
     * as text, as in "[true, 10]". A missing key has no value to read.
     */
    private static String values(JsonObject o, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(o.get(key).getAsString());
        }
        return values.toString();
    }

    /** What the server holds, read as the demo user. */
    private static JsonObject get(String path) {
        return call("GET", path, null);
    }

    /** A change made on the server as the demo user. */
    private static JsonObject post(String path, String body) {
        return call("POST", path, body);
    }

    private static JsonObject call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
            c.setRequestMethod(method);
            // The Authorization header is Basic, built from the API key as the user name with an
            // empty password, so every request acts as the demo user.
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString("demo-api-key:".getBytes(StandardCharsets.UTF_8)));
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status of 300 or more fails the test, with the method, path and status in the
            // message.
            assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement answer = new JsonParser().parse(in);
                // Only a JSON object is returned; any other answer gives null.
                return answer.isJsonObject() ? answer.getAsJsonObject() : null;
            }
        } catch (IOException e) {
            // Connection and read errors become AssertionError, so they fail the test as a failed
            // assertion.
            throw new AssertionError(e);
        }
    }
}
