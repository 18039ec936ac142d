package com.tordalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.api.session.SocialAuthSession;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidSignIn;
import com.tordalor.managers.ChannelManager;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part for tests under Robolectric: the REST stand-in runs, freshly seeded, on the port
 * that the app's api_endpoint names; each test gets a new application, while the process-wide
 * singletons that register on the bus live on, so they leave the bus after each test as they
 * would when the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final int PORT = 8089;

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(PORT);
    }

    @After
    public void endProcess() throws InterruptedException {
        settleBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        // Screens still open end with the process; otherwise they would stay on the bus and
        // answer the next test's events.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) {
                    phone.callActivityOnPause(activity);
                }
                if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                    phone.callActivityOnStop(activity);
                }
                phone.callActivityOnDestroy(activity);
            }
        }
        server.stop();
        // Settings keeps its preferences editor across applications; the process's end drops it.
        Settings.instance().reallyShutdown();
        try {
            ChannelManager.instance().shutdown();
        } catch (IllegalArgumentException notRegistered) {
            // already off the bus
        }
        try {
            SubscriptionDataSource.shutdown();
        } catch (IllegalArgumentException notRegistered) {
            // already off the bus
        }
    }

    /**
     * Lets the app's AsyncTasks under way end, as they would before the process does (a push of
     * the sort order that never reported back would hold up the next one).
     */
    public static void settleBackgroundWork() throws InterruptedException {
        CountDownLatch settled = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(settled::countDown);
        assertTrue(settled.await(10, TimeUnit.SECONDS));
    }

    /** Runs the main looper, as the phone would, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                // The clock moves on as a phone's would, so delayed messages fire too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in a user the stand-in knows by this Facebook token (seeded: "fb-demo", "fb-alice"),
     * as LoginActivity does with the server's answer.
     */
    protected static void signIn(String facebookToken) {
        final DidSignIn[] signedIn = new DidSignIn[1];
        Object listener = new Object() {
            @Subscribe
            public void onDidSignIn(DidSignIn event) {
                signedIn[0] = event;
            }
        };
        BusProvider.getInstance().register(listener);
        NumerousApplication app = (NumerousApplication) RuntimeEnvironment.getApplication();
        new SocialAuth(app).signInFacebook(
                new SocialAuthSession.ServiceAccessToken(facebookToken, null), null, null);
        waitFor(() -> signedIn[0] != null);
        BusProvider.getInstance().unregister(listener);
        Settings.setUserFromSignIn(signedIn[0].response);
        Settings.addLinkedSocialAccount(Constants.FACEBOOK);
        Settings.setFacebookAuth(facebookToken);
        app.onPostAuthentication();
    }

    /**
     * Opens the activity that the app started last, with its intent, as the phone would: the
     * screen underneath pauses first and stops once the new one shows.
     */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        List<Activity> below = new ArrayList<>(
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        for (Activity activity : below) {
            phone.callActivityOnPause(activity);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        for (Activity stopped : below) {
            phone.callActivityOnStop(stopped);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Back key on the top screen: it finishes, and the screen below shows again. */
    public static void back(Activity top, Activity below) {
        top.onBackPressed();
        assertTrue(top.isFinishing());
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(top);
        phone.callActivityOnRestart(below);
        phone.callActivityOnStart(below);
        phone.callActivityOnResume(below);
        phone.callActivityOnStop(top);
        phone.callActivityOnDestroy(top);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the IntentService that the app started last, with its intent, as the phone would. */
    @SuppressWarnings("unchecked")
    public static Intent runNextService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        try {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }
}
