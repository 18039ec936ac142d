/*
 * Tests push-token registration and push handling against the stub server, mostly after signing in
 * through openDashboard. push() builds a c2dm RECEIVE intent from key/value pairs, sends it as an
 * ordered broadcast, checks that a wake lock is held, and runs the next queued service, which must
 * be GcmIntentService. The tests then read results from MetricsManager and SubscriptionDataSource,
 * from dashboard tiles through tileValue, and from Robolectric's shadow NotificationManager and
 * PowerManager. devices() reads the server side by copying the stub server's private device map
 * through reflection.
 */
package com.tordalor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordalor.AppTestCase;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.managers.MetricsManager;
import com.tordalor.services.DeletePushToken;
import com.tordalor.services.GcmIntentService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Push: the token reaches the server after sign-in and leaves it on an app update; a received push
 * is delivered as the push service delivers it, a c2dm RECEIVE broadcast to ExternalReceiver.
 */
public class PushJobsTest extends AppTestCase {

    /**
     * Action of every broadcast push() sends; push() adds the com.tordalor category to it.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void afterSignInThePushTokenIsRegisteredForTheUser() {
        openDashboard();

        String token = Settings.getPushToken();
        // An absent or empty token would make the server lookups below meaningless, so it is
        // checked first.
        assertTrue(token != null && !token.isEmpty());
        // The server holds the token before the app hears its answer and clears the flag.
        waitFor(() -> devices().containsKey(token) && !Settings.needsToRegisterPushToken());
        // The device record must name the signed-in user, 1001 in the stub server's data, and GCM
        // as its platform.
        assertEquals("1001", devices().get(token).get("userId").getAsString());
        assertEquals("GCM", devices().get(token).get("platform").getAsString());
    }

    @Test
    public void aNumberPushUpdatesItsTileAndRaisesANotification() {
        DashboardActivity dashboard = openDashboard();
        // Starting point from the stub server's data: the Coffee cups today tile, metric 2001,
        // shows 4 before any push.
        assertEquals("4", tileValue(dashboard, "Coffee cups today"));

        // Arguments come in key/value pairs: kind=metric is the push that should change a number,
        // metricId 2001 is that tile's metric, 7 is the new value and message is the expected
        // notification text.
        push("kind", "metric", "metricId", "2001", "value", "7", "message", "Alice updated Coffee cups today to 7");

        assertEquals(new BigDecimal("7"), MetricsManager.instance().metricWithId("2001").value);
        assertEquals("7", tileValue(dashboard, "Coffee cups today"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Alice updated Coffee cups today to 7",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntents lists the intents behind the notification's PendingIntent; only the last
        // entry is checked, so any entries before it are not asserted.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent detail = opens[opens.length - 1];
        assertEquals(DisplayMetricDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", ((Metric) detail.getParcelableExtra("metric")).id);
        // The wake lock taken for the broadcast must be released once the service has run, or the
        // phone would stay awake.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPreferencesPushBringsTheOrderMadeElsewhere() {
        openDashboard();
        // Before the push, the stored order is one page holding 2004, 2001 and 2005.
        assertEquals(Arrays.asList(Arrays.asList("2004", "2001", "2005")), SubscriptionDataSource.instance().getPages());

        // The user reorders the numbers on another phone.
        new User(RuntimeEnvironment.getApplication()).updateSortOrderSync("1001", "[[\"2005\",\"2004\"],[\"2001\"]]");
        // The prefs push carries no order itself, so the two pages [2005, 2004] and [2001] can
        // only come from the server state set by the line above.
        push("kind", "prefs");

        assertEquals(Arrays.asList(Arrays.asList("2005", "2004"), Arrays.asList("2001")),
                SubscriptionDataSource.instance().getPages());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Pushes that change nothing still let the phone sleep again. */
    @Test
    public void silentPushesAndPushesWithoutAUserChangeNothing() {
        // No one has signed in: no API key is stored.
        push("kind", "metric", "metricId", "2001", "value", "7", "message", "Alice updated Coffee cups today to 7");
        // The dashboard was never opened, so MetricsManager has no metric 2001, and the push must
        // not create one.
        assertNull(MetricsManager.instance().metricWithId("2001"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        openDashboard();
        // follow and like carry a value and a message, yet the test expects them to change neither
        // the metric nor the notifications.
        for (String kind : new String[] {"follow", "like"}) {
            push("kind", kind, "metricId", "2001", "value", "9", "message", "Alice did something");
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
        // Still the starting value 4; the 9 sent by both pushes was not applied.
        assertEquals(new BigDecimal("4"), MetricsManager.instance().metricWithId("2001").value);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void anAppUpdateRemovesThePushTokenFromTheServer() {
        openDashboard();
        String token = Settings.getPushToken();
        // The token must be on the server first, or its later absence would prove nothing.
        waitFor(() -> devices().containsKey(token));

        // ACTION_MY_PACKAGE_REPLACED is the broadcast an app update delivers; the next line
        // expects DeletePushToken to be queued in answer.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertEquals(DeletePushToken.class.getName(), runNextService().getComponent().getClassName());

        // Both the server entry and the locally stored token must be gone.
        waitFor(() -> !devices().containsKey(token) && Settings.getPushToken() == null);
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, starts the app, opens the dashboard and runs the services it started. */
    private DashboardActivity openDashboard() {
        DashboardActivity dashboard = startSignedIn("fb-demo");
        // The tile shows a value only after the metrics have loaded, so a non-null value marks the
        // dashboard as ready.
        waitFor(() -> tileValue(dashboard, "Coffee cups today") != null);
        return dashboard;
    }

    /**
     * The push service hands the message to the app: an ordered RECEIVE broadcast, whose receiver
     * starts GcmIntentService under a wake lock; then that service runs.
     */
    private static void push(String... keysAndValues) {
        Intent message = new Intent(RECEIVE).addCategory("com.tordalor");
        // Keys and values are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Sent ordered and without a required permission.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(message, null);
        idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The receiver must hold a wake lock while the service is pending; the tests later check
        // that the latest lock is released.
        assertTrue(wakeLock.isHeld());
        // runNextService is inherited from AppTestCase; the component of the intent it returns
        // must be GcmIntentService.
        assertEquals(GcmIntentService.class.getName(), runNextService().getComponent().getClassName());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The value on the tile of the number with this label, on the dashboard page on screen. */
    private static String tileValue(DashboardActivity dashboard, String label) {
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.view_pager);
        // Only pages that exist as ViewPager children are searched, so a label on a page that has
        // not been built yet gives null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i).findViewById(R.id.grid_view);
            // The grid != null check skips pager children that have no grid_view.
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                View tile = grid.getChildAt(j);
                // In this lookup, tertiary_value holds the label and primary_value holds the
                // number.
                if (label.equals(((TextView) tile.findViewById(R.id.tertiary_value)).getText().toString())) {
                    return ((TextView) tile.findViewById(R.id.primary_value)).getText().toString();
                }
            }
        }
        // null means no tile with that label is on screen yet; openDashboard waits on this.
        return null;
    }

    /** The stand-in server's push tokens (its store has no endpoint that lists them). */
    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> devices() {
        try {
            // mStore and devices are private fields of the stub server and its store, so renaming
            // either makes this helper throw AssertionError.
            Field storeField = StubServer.class.getDeclaredField("mStore");
            storeField.setAccessible(true);
            Object store = storeField.get(server);
            Field devicesField = store.getClass().getDeclaredField("devices");
            devicesField.setAccessible(true);
            // The map is copied while holding the store's monitor, so callers read a snapshot
            // without holding the lock.
            synchronized (store) {
                return new HashMap<>((Map<String, JsonObject>) devicesField.get(store));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
