/*
 * Drives the app under Robolectric through each way of adding a number from the dashboard's add
 * action, and checks what gets created or followed. Each test first calls openChooser, which signs
 * in, records the ids already followed in mFollowedBefore, moves the dashboard to PAGE and opens
 * the chooser. The test then taps a tile, fills in the screen that opens, triggers creation and
 * runs the started service. landsOnPage or landOnPage compares the followed ids with
 * mFollowedBefore and requires the new ones on PAGE in the local data, in the dashboard grid and
 * in the sort order the server returns. Because chooseUnfollowed and landOnPage read
 * mFollowedBefore, openChooser must run before either of them.
 */
package com.tordalor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordalor.AppTestCase;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.AddTemperatureMetricActivity;
import com.tordalor.activities.ChannelChooserActivity;
import com.tordalor.activities.ChannelDetailViewActivity;
import com.tordalor.activities.ConfigureChannelMetricsActivity;
import com.tordalor.activities.CountdownTimerEventBuilderActivity;
import com.tordalor.activities.CustomEventBuilderActivity;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.EditorsPicksActivity;
import com.tordalor.activities.FollowChannelMetricsActivity;
import com.tordalor.activities.IftttEventBuilderActivity;
import com.tordalor.activities.MetricLibraryPhotoPickerActivity;
import com.tordalor.activities.MetricStockPhotoPickerActivity;
import com.tordalor.activities.PopularPicksActivity;
import com.tordalor.activities.ZapierEventBuilderActivity;
import com.tordalor.adapters.GridViewPagerAdapter;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.fragments.DashboardGrid;
import com.tordalor.ui.ChannelChooserButtonInfo;
import com.tordalor.util.SortOrderUtil;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Adding numbers from the dashboard's add action: each lands on the page it was added from. */
public class AddNumberJobsTest extends AppTestCase {

    /** The page the numbers are added from: the second, so a dropped page shows. */
    private static final int PAGE = 1;

    /**
     * Builds a private countdown through the date and time picker dialog and a stock photo, then
     * checks that the stored value is the chosen moment in epoch seconds.
     */
    @Test
    public void countdownIsCreated() {
        CountdownTimerEventBuilderActivity builder =
                addFrom("COUNTDOWN", CountdownTimerEventBuilderActivity.class);
        builder.findViewById(R.id.date_picker_prompt).performClick();
        // Tapping the date prompt shows the dialog fragment tagged "picker"; dialog() waits until
        // that fragment is attached, so its views exist before they are used.
        DialogFragment picker = dialog(builder, "picker");
        ((DatePicker) picker.getView().findViewById(R.id.date_picker)).updateDate(2031, 0, 2);
        // The date set just above uses DatePicker's zero-based month, so its month 0 matches month
        // 1 in the Joda DateTime built in the last assertion.
        TimePicker time = picker.getView().findViewById(R.id.time_picker);
        // setHour takes the 24-hour value, so 9 matches hour 9 in the expected DateTime.
        time.setHour(9);
        time.setMinute(30);
        picker.getView().findViewById(R.id.close_button).performClick();
        ((EditText) builder.findViewById(R.id.title_prompt)).setText("Launch day");
        ((EditText) builder.findViewById(R.id.description)).setText("Until we ship.");
        // Tapping the privacy row is what the final isPrivate assertion depends on.
        builder.findViewById(R.id.privacy_container).performClick();

        builder.findViewById(R.id.camera).performClick();
        // The camera button opens the "photo" dialog, and its stock choice is expected to start
        // the stock picker activity.
        dialog(builder, "photo").getView().findViewById(R.id.choose_from_stock).performClick();
        MetricStockPhotoPickerActivity stock = follow(MetricStockPhotoPickerActivity.class);
        // Grid position 10 is the photo whose id the test later expects as photoId.
        shadowOf((GridView) stock.findViewById(R.id.grid_view)).performItemClick(10);  // "gold"
        back();
        // builder is reassigned from follow(), so the menu click below goes to the activity
        // returned after the picker closed.
        builder = follow(CountdownTimerEventBuilderActivity.class);

        shadowOf(builder).clickMenuItem(R.id.action_create);
        // Creation finishes in the next started service, which the test runs itself before it
        // reads the dashboard.
        runNextService();
        Metric created = landsOnPage(follow(DashboardActivity.class));
        assertEquals("Launch day", created.label);
        assertEquals("Until we ship.", created.description);
        assertEquals("timer", created.kind);
        assertTrue(created.isPrivate);
        assertEquals("gold", created.photoId);
        // The expected DateTime uses the default time zone. Its milliseconds are divided by 1000
        // and compared with the value as a long, so 1500 ms would become 1 second.
        assertEquals(new DateTime(2031, 1, 2, 9, 30).getMillis() / 1000, created.value.longValue());
    }

    /** A number of one's own with a typed currency value and a photo from the library, uploaded after. */
    @Test
    public void ownNumberIsCreated() throws Exception {
        // Opens the builder for a number of one's own from the chooser tile.
        CustomEventBuilderActivity builder = addFrom("CREATE_YOUR_OWN", CustomEventBuilderActivity.class);
        ((EditText) builder.findViewById(R.id.title_prompt)).setText("Tips");
        ((EditText) builder.findViewById(R.id.value)).setText("$12.50");
        ((EditText) builder.findViewById(R.id.description_prompt)).setText("Tips this week.");
        builder.findViewById(R.id.privacy_container).performClick();

        builder.findViewById(R.id.camera).performClick();
        dialog(builder, "photo").getView().findViewById(R.id.choose_from_library).performClick();
        MetricLibraryPhotoPickerActivity library = follow(MetricLibraryPhotoPickerActivity.class);
        // Writes a real 400x300 RGB PNG to a temporary file, so the picker gets a URI it can
        // decode.
        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The library picker must have started a GET_CONTENT intent. That intent's result is then
        // fed back as if the gallery had returned the temporary file's URI.
        Intent gallery = started();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(library).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        back();
        builder = follow(CustomEventBuilderActivity.class);

        shadowOf(builder).clickMenuItem(R.id.action_create);
        runNextService();
        Metric created = landsOnPage(follow(DashboardActivity.class));
        assertEquals("Tips", created.label);
        assertEquals("Tips this week.", created.description);
        assertEquals("currency", created.kind);
        // compareTo is used because BigDecimal.equals also compares scale, and 12.50 and 12.5
        // would differ under it. The typed "$12.50" only has to parse to the same amount.
        assertEquals(0, new BigDecimal("12.50").compareTo(created.value));
        assertTrue(created.isPrivate);
        // The photo URL must contain the id that creation assigned, so the upload happens after
        // the metric exists. The URL itself is the failure message.
        assertTrue(created.photoURL, created.photoURL.contains("/photos/metric-" + created.id));
    }

    /** An IFTTT number, then the dashboard shows how to feed it. */
    @Test
    public void iftttNumberIsCreatedWithInstructions() {
        // Opens the builder behind the "IFTTT" tile.
        IftttEventBuilderActivity builder = addFrom("IFTTT", IftttEventBuilderActivity.class);
        ((EditText) builder.findViewById(R.id.title_prompt)).setText("Rainy days");
        ((EditText) builder.findViewById(R.id.value)).setText("3");
        shadowOf(builder).clickMenuItem(R.id.action_create);
        runNextService();
        DashboardActivity dashboard = follow(DashboardActivity.class);
        Metric created = landsOnPage(dashboard);
        assertEquals("Rainy days", created.label);
        assertEquals("ifttt", created.sourceClass);
        // getDialog().isShowing() checks that the instructions fragment tagged "ifttt" is on
        // screen, not just attached.
        assertTrue(dialog(dashboard, "ifttt").getDialog().isShowing());
    }

    /** A Zapier number, then the dashboard shows how to feed it. */
    @Test
    public void zapierNumberIsCreatedWithInstructions() {
        ZapierEventBuilderActivity builder = addFrom("ZAPIER", ZapierEventBuilderActivity.class);
        ((EditText) builder.findViewById(R.id.title_prompt)).setText("New leads");
        ((EditText) builder.findViewById(R.id.value)).setText("10%");
        shadowOf(builder).clickMenuItem(R.id.action_create);
        runNextService();
        DashboardActivity dashboard = follow(DashboardActivity.class);
        Metric created = landsOnPage(dashboard);
        assertEquals("New leads", created.label);
        assertEquals("percent", created.kind);
        assertEquals("zapier", created.sourceClass);
        assertTrue(dialog(dashboard, "zapier").getDialog().isShowing());
    }

    /** A place found by text search; its weather number is followed onto the page added from. */
    @Test
    public void weatherNumberIsFollowed() {
        AddTemperatureMetricActivity weather = addFrom("TEMPERATURE", AddTemperatureMetricActivity.class);
        // The search runs through the keyboard's search action instead of a button, via
        // onEditorAction with IME_ACTION_SEARCH.
        EditText search = weather.findViewById(R.id.search);
        search.setText("london");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView places = weather.findViewById(R.id.list_view);
        // Results arrive asynchronously, so the test polls until exactly one place is listed.
        waitFor(() -> places.getAdapter().getCount() == 1);
        shadowOf(places).performItemClick(0);
        // Clicking the place starts a service without a direct return value, so the test waits
        // until that service is queued before running it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runNextService();
        Metric followed = landsOnPage(follow(DashboardActivity.class));
        assertEquals("London", followed.label);
        // The expected unit is the degree sign followed by F, written as a Unicode escape.
        assertEquals("\u00b0F", followed.units);
    }

    /**
     * A symbol typed in lower case is followed and lands on PAGE with the upper-case symbol as its
     * label.
     */
    @Test
    public void knownStockIsFollowed() {
        searchStock(openChooser("fb-demo"), "msft");
        runNextService();
        assertEquals("MSFT", landsOnPage(follow(DashboardActivity.class)).label);
    }

    /** An unknown symbol is not found; a symbol followed already is refused by the server. */
    @Test
    public void unknownOrFollowedStockIsRefused() {
        ChannelChooserActivity chooser = openChooser("fb-demo");
        searchStock(chooser, "zzzz");
        // The message shows "ZZZZ" although "zzzz" was typed, so the symbol is upper-cased before
        // lookup or display.
        assertAlert("Symbol not found.", "Sorry, Numerous couldn't find a stock with the symbol \"ZZZZ\".");

        searchStock(chooser, "aapl");
        runNextService();
        DashboardActivity dashboard = follow(DashboardActivity.class);
        // Runs the services queued after the first follow, so the runNextService call further down
        // runs the second request for the same symbol.
        runStartedServices();
        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        // mFollowedBefore still holds the list taken before the first follow, and the dashboard is
        // still on PAGE.
        searchStock(follow(ChannelChooserActivity.class), "aapl");
        runNextService();
        // The refusal appears only after the service has run, because it comes back from the
        // server.
        assertAlert("Error", "You are already subscribed to this symbol.");
    }

    /** The demo user has a Twitter account linked: the followers number is made and followed. */
    @Test
    public void twitterFollowersNumberIsCreated() {
        // The followers tile opens no builder screen, so the dashboard is expected directly after
        // the tap.
        tapTile(openChooser("fb-demo"), "TWITTER_FOLLOWERS");
        Metric created = landsOnPage(follow(DashboardActivity.class));
        assertEquals("Twitter followers", created.label);
        assertEquals(0, new BigDecimal(1234).compareTo(created.value));
    }

    /**
     * A user without a linked account gets an error alert, and the chooser stays open.
     */
    @Test
    public void twitterFollowersAskForTwitterWhenNoneIsLinked() {
        ChannelChooserActivity chooser = openChooser("fb-alice");
        tapTile(chooser, "TWITTER_FOLLOWERS");
        assertAlert("Error", "Please connect your Twitter account to Numerous in order to create this Number.");
        // isFinishing() being false shows that the chooser was not closed after the error.
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void popularPicksAreFollowed() {
        PopularPicksActivity picks = addFrom("POPULAR", PopularPicksActivity.class);
        // Picks two numbers the user does not follow yet, in grid order, and keeps their ids for
        // the order check.
        List<String> chosen = chooseUnfollowed(picks, 2);
        shadowOf(picks).clickMenuItem(R.id.action_follow);
        runNextService();
        // The same ids must land on PAGE in the order they were tapped.
        assertEquals(chosen, landOnPage(follow(DashboardActivity.class), 2));
    }

    @Test
    public void editorsPicksAreFollowed() {
        EditorsPicksActivity picks = addFrom("EDITORS_PICKS", EditorsPicksActivity.class);
        // Picks three unfollowed editors' picks. Like the popular picks, they must land on PAGE in
        // the order they were tapped.
        List<String> chosen = chooseUnfollowed(picks, 3);
        shadowOf(picks).clickMenuItem(R.id.action_follow);
        runNextService();
        assertEquals(chosen, landOnPage(follow(DashboardActivity.class), 3));
    }

    /** One number chosen on the channel's configuration page is followed at once. */
    @Test
    public void channelNumberChosenOnItsPageIsFollowed() throws Exception {
        // The tile for channel id "3001" opens that channel's detail page directly.
        ChannelDetailViewActivity detail = addFrom("3001", ChannelDetailViewActivity.class);
        assertEquals("Demo Sensors", ((TextView) detail.findViewById(R.id.label)).getText().toString());
        GridView offered = detail.findViewById(R.id.grid_view);
        // Waits for all three offered numbers to load before tapping add.
        waitFor(() -> offered.getAdapter().getCount() == 3);
        detail.findViewById(R.id.add).performClick();
        // choose() submits the configuration form with only "2022" ticked.
        choose(follow(ConfigureChannelMetricsActivity.class), "2022");
        runNextService();
        // With a single number ticked, no picking screen appears, and exactly that number is
        // followed.
        assertEquals(Arrays.asList("2022"), landOnPage(follow(DashboardActivity.class), 1));
    }

    /** Several numbers chosen on the page are offered to pick from; the picked ones are followed. */
    @Test
    public void channelNumbersPickedAmongThoseChosenAreFollowed() throws Exception {
        addFrom("3001", ChannelDetailViewActivity.class).findViewById(R.id.add).performClick();
        // Ticking three numbers leads to a screen where the user picks among them.
        choose(follow(ConfigureChannelMetricsActivity.class), "2021", "2022", "2023");
        FollowChannelMetricsActivity follow = follow(FollowChannelMetricsActivity.class);
        GridView grid = follow.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Positions 2 and then 0 are tapped, and the expected order "2023", "2021" shows that tap
        // order is kept, not grid order.
        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(0);
        shadowOf(follow).clickMenuItem(R.id.action_follow);
        runNextService();
        assertEquals(Arrays.asList("2023", "2021"), landOnPage(follow(DashboardActivity.class), 2));
    }

    // ---------------------------------------------------------------- helpers

    private List<String> mFollowedBefore;

    /** Adds as the demo user from the chooser's tile for this channel; returns the screen it opens. */
    private <T extends Activity> T addFrom(String channelId, Class<T> next) {
        // Always signs in as "fb-demo".
        tapTile(openChooser("fb-demo"), channelId);
        return follow(next);
    }

    /** Signs in, starts at the launcher, moves the dashboard to PAGE and taps add. */
    private ChannelChooserActivity openChooser(String user) {
        DashboardActivity dashboard = startSignedIn(user);
        // The snapshot is taken before anything is added; landOnPage subtracts it to find exactly
        // what the test added.
        mFollowedBefore = SubscriptionDataSource.instance().allMetricIds();
        ((ViewPager) dashboard.findViewById(R.id.view_pager)).setCurrentItem(PAGE);
        // The add action is clicked only after the pager is on PAGE, which is the page the new
        // numbers must land on.
        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        return follow(ChannelChooserActivity.class);
    }

    private static void tapTile(ChannelChooserActivity chooser, String channelId) {
        GridView grid = chooser.findViewById(R.id.grid_view);
        // Searches the tiles linearly by ChannelChooserButtonInfo.channelId, not by position, so a
        // reordered grid still works.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (channelId.equals(((ChannelChooserButtonInfo) grid.getAdapter().getItem(i)).channelId)) {
                shadowOf(grid).performItemClick(i);
                return;
            }
        }
        // A missing tile fails the test with its id, instead of clicking a wrong position.
        throw new AssertionError("no tile " + channelId);
    }

    /** Taps the stock tile, types the symbol and searches; waits for the answer. */
    private static void searchStock(ChannelChooserActivity chooser, String symbol) {
        tapTile(chooser, "STOCKS");
        // The stock prompt is taken to be the latest AlertDialog, and its custom view an EditText.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(symbol);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // && binds tighter than ||. The wait therefore ends once a service is queued (symbol
        // found), or once a new alert that is not a progress spinner has replaced the prompt (an
        // error).
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                || ShadowAlertDialog.getLatestAlertDialog() != prompt
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    /** Taps the first n numbers of the picks' grid that the user does not follow yet. */
    private List<String> chooseUnfollowed(Activity picks, int n) {
        GridView grid = picks.findViewById(R.id.grid_view);
        // At most mFollowedBefore.size() items can already be followed, so more than n plus that
        // size items guarantees n unfollowed ones. For example, with n=2 and 5 followed, it waits
        // for 8 or more items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > n + mFollowedBefore.size());
        List<String> chosen = new ArrayList<>();
        // The index only moves forward and skips followed ids. The loop ends as soon as n ids are
        // chosen, within the count that was waited for.
        for (int i = 0; chosen.size() < n; i++) {
            String id = ((Metric) grid.getAdapter().getItem(i)).id;
            if (!mFollowedBefore.contains(id)) {
                shadowOf(grid).performItemClick(i);
                chosen.add(id);
            }
        }
        return chosen;
    }

    /**
     * Does what the configuration page does when these numbers are ticked: fetches the page the
     * WebView was given, submits its form to the stand-in and hands the address it leads to
     * (nmrs-metric-choose://...) to the screen's WebViewClient.
     */
    private static void choose(ConfigureChannelMetricsActivity configure, String... ids) throws Exception {
        WebView web = configure.findViewById(R.id.web_view);
        // The WebView's load is checked through the shadow's last loaded URL, which that page URL
        // also comes from.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        // The "\A" delimiter makes next() return the whole response body as one token.
        String html = new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the form action and the hidden token. Without DOTALL, "." stops at line breaks,
        // so both must be on one line, with the action first.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"token\" value=\"([^\"]+)\"").matcher(html);
        assertTrue(form.find());
        StringBuilder query = new StringBuilder("?token=" + form.group(2));
        for (String id : ids) {
            // Each id must be offered as an "m" checkbox on the page before it is added as a
            // repeated "m" parameter.
            assertTrue(html.contains("name=\"m\" value=\"" + id + "\""));
            query.append("&m=").append(id);
        }
        // The action is resolved against the page URL, so a relative action works too.
        HttpURLConnection submit = (HttpURLConnection) new URL(page, form.group(1) + query).openConnection();
        // Redirects are turned off so the 302 and its Location header can be read instead of
        // followed.
        submit.setInstanceFollowRedirects(false);
        assertEquals(302, submit.getResponseCode());
        String target = submit.getHeaderField("Location");
        // true means the screen's WebViewClient handled the target address itself instead of
        // letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target));
        idle();
    }

    /** The alert the app shows (once the spinner is gone). */
    private static void assertAlert(String title, String message) {
        // Waits past any ProgressDialog, since a spinner is also an AlertDialog and would
        // otherwise be taken as the result.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
    }

    /** The dialog fragment shown under this tag. */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Fragment commits are asynchronous, so the test polls for the tag before the cast.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The one number the user newly follows is on PAGE; returns it as the server has it. */
    private Metric landsOnPage(DashboardActivity dashboard) {
        // Requires exactly one new id, then fetches that metric synchronously so fields are
        // checked as the server stores them.
        return new Metrics(RuntimeEnvironment.getApplication()).fetchSync(landOnPage(dashboard, 1).get(0));
    }

    /**
     * The n numbers the user newly follows are on PAGE, in the order added: on the dashboard
     * shown (after its refresh from the server) and in the order the server keeps.
     */
    private List<String> landOnPage(DashboardActivity dashboard, int n) {
        // Runs pending services so the local data source reflects the server before it is read.
        runStartedServices();
        List<String> added = SubscriptionDataSource.instance().allMetricIds();
        // removeAll keeps the order of allMetricIds, so added is in the order the app stores the
        // new ids.
        added.removeAll(mFollowedBefore);
        assertEquals(n, added.size());
        // PAGE must hold exactly the added ids, which only works when PAGE held no number before
        // the test.
        assertEquals(added, SubscriptionDataSource.instance().metricIdsOnPage(PAGE));
        ViewPager pager = dashboard.findViewById(R.id.view_pager);
        DashboardGrid grid = (DashboardGrid) ((GridViewPagerAdapter) pager.getAdapter()).getItem(PAGE);
        // Waits until the dashboard is back on PAGE and its grid shows n items with the first
        // added id at position 0.
        waitFor(() -> pager.getCurrentItem() == PAGE && grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == n && added.get(0).equals(grid.getMetricIdAtPosition(0)));
        User users = new User(RuntimeEnvironment.getApplication());
        // The server's sort order is expanded into pages and polled until page PAGE equals added,
        // since it can arrive after the local order.
        waitFor(() -> {
            List<List<String>> pages = SortOrderUtil.expandAndReturn(
                    users.fetchPreferencesSync(Settings.getUserId()).sortOrder);
            return pages.size() > PAGE && pages.get(PAGE).equals(added);
        });
        return added;
    }
}
