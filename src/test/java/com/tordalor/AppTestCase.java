package com.tordalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.LoginActivity;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.api.session.SocialAuthSession;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidSignIn;
import com.tordalor.managers.ChannelManager;
import com.tordalor.ui.DrawerItem;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part for tests under Robolectric: the REST stand-in runs, freshly seeded, on the port
 * that the app's api_endpoint names; each test gets a new application, while the process-wide
 * singletons that register on the bus live on, so they leave the bus after each test as they
 * would when the process ends.
 *
 * It also plays the phone's part that Robolectric leaves to the test: the screens open on a back
 * stack (launch, follow) with only the top one resumed (and, where a test class asks for it, its
 * window shown), go again (back, pressBack) handing their results down, turn (rotate) and close
 * with the process (closeScreens); the services the app starts run (runNextService,
 * runStartedServices); the main looper runs (idle, idleFor, waitFor, pass).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final int PORT = 8089;

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(PORT);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media scanner, which a camera request of the app's target SDK asks to scan the
     * file it is to write; it hands back the file's own address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void endProcess() throws InterruptedException {
        settleBackgroundWork();
        idle();
        // Screens still open end with the process; otherwise they would stay on the bus and
        // answer the next test's events.
        closeScreens();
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
                idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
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
        idle();
        return intent;
    }

    /** Runs the services the app has started, in turn, as the phone would. */
    public static void runStartedServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
            runNextService();
        }
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by this much, running what falls due meanwhile. */
    public static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets this much time pass on the wall clock, the main looper running as in waitFor. */
    public static void pass(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // ---------------------------------------------------------------- the phone's screens

    /** An open screen, with the intent that started it for a result (null if it was not). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent resultRequest;

        Screen(ActivityController<? extends Activity> controller, Intent resultRequest) {
            this.controller = controller;
            this.resultRequest = resultRequest;
        }
    }

    /** The open screens, the top one last. As on the phone, only the top one is resumed. */
    private final List<Screen> mScreens = new ArrayList<>();

    /** The screen on top. */
    protected Activity top() {
        return mScreens.get(mScreens.size() - 1).controller.get();
    }

    /**
     * Signs in that user, starts the app from the launcher, opens the dashboard it hands on to and
     * runs the services the app started.
     */
    protected DashboardActivity startSignedIn(String facebookToken) {
        signIn(facebookToken);
        launch(LoginActivity.class);
        DashboardActivity dashboard = follow(DashboardActivity.class);
        runStartedServices();
        return dashboard;
    }

    /** Opens a screen from outside the app with its plain intent, as the launcher does. */
    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    /** Opens a screen from outside the app with this intent (a link, say), over those open. */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return open(screen, intent, null);
    }

    /**
     * Opens the activity that the app started last, with its intent, as the phone would; an action
     * intent (RETURN_TO_..., say) goes to the activity that handles it. One started for a result
     * hands it to the screen below when it goes (back).
     */
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent intent = started();
        ShadowActivity.IntentForResult request =
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        boolean forResult = request != null && request.intent == intent && request.requestCode >= 0;
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertNotNull("nothing handles " + intent, target);
        assertEquals(expected.getName(), target.getClassName());
        return open(expected, new Intent(intent).setComponent(target), forResult ? intent : null);
    }

    /** The activity the app started last, once it has started one; any started before are dropped. */
    public static Intent started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        while (app.getNextStartedActivity() != null) {
            // dropped
        }
        return intent;
    }

    /**
     * The new screen shows over the top one, which pauses first and stops once the new one shows.
     * Screens that have finished go, and so do, under CLEAR_TOP, an open screen of that class and
     * those above it.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent, Intent resultRequest) {
        Screen below = mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        List<Screen> closing = new ArrayList<>();
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && mScreens.stream().anyMatch(s -> screen.isInstance(s.controller.get()))) {
            Screen removed;
            do {
                removed = mScreens.remove(mScreens.size() - 1);
                closing.add(removed);
            } while (!screen.isInstance(removed.controller.get()));
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown(controller);
        for (Screen open : new ArrayList<>(mScreens)) {
            if (open.controller.get().isFinishing()) {
                mScreens.remove(open);
                closing.add(open);
            }
        }
        mScreens.add(new Screen(controller, resultRequest));
        if (below != null) {
            below.controller.stop();
            hidden(below.controller);
        }
        for (Screen closed : closing) {
            closed.controller.destroy();
        }
        idle();
        return controller.get();
    }

    /**
     * The top screen has finished: it goes, and the screen below shows again. If the top one was
     * started for a result, the one below gets it first, parcelled as between processes. Returns
     * the screen below.
     */
    protected Activity back() {
        Screen top = mScreens.remove(mScreens.size() - 1);
        Activity finished = top.controller.get();
        assertTrue("the screen is still open", finished.isFinishing());
        top.controller.pause();
        ActivityController<? extends Activity> below = mScreens.get(mScreens.size() - 1).controller;
        below.restart();
        if (top.resultRequest != null) {
            Intent data = shadowOf(finished).getResultIntent();
            if (data != null) {
                Parcel parcel = Parcel.obtain();
                data.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                data = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            shadowOf(below.get()).receiveResult(top.resultRequest, shadowOf(finished).getResultCode(), data);
        }
        below.resume().postResume();
        shown(below);
        top.controller.stop();
        hidden(top.controller);
        top.controller.destroy();
        idle();
        return below.get();
    }

    /** The Back key on the top screen: it finishes, and goes as in back(). */
    protected Activity pressBack() {
        top().onBackPressed();
        return back();
    }

    /** Turns the phone to landscape: the top screen is made anew (or hears the change) and shows. */
    protected <T extends Activity> T rotate(Class<T> expected) {
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<? extends Activity> top = mScreens.get(mScreens.size() - 1).controller;
        top.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        shown(top.visible());
        return expected.cast(top.get());
    }

    /**
     * Whether the screens' windows show, as on the phone: the top one visible and focused, those
     * stopped hidden. Robolectric leaves them off; drop-downs and popups need them. Off by default:
     * under Robolectric's frame clock a shown screen that animates (a list's fading scroll bars,
     * text that refits itself) is redrawn without end.
     */
    protected boolean showsWindows() {
        return false;
    }

    /** The window manager's part: the top screen's window shows and has the focus. */
    private void shown(ActivityController<? extends Activity> controller) {
        if (showsWindows()) {
            setVisible(controller, true);
            controller.windowFocusChanged(true);
        }
        idle();
    }

    /** The window manager's part: the window of a screen that stopped goes. */
    private void hidden(ActivityController<? extends Activity> controller) {
        if (showsWindows()) {
            controller.windowFocusChanged(false);
            setVisible(controller, false);
        }
    }

    private static void setVisible(ActivityController<? extends Activity> controller, boolean visible) {
        try {
            Object root = View.class.getMethod("getViewRootImpl").invoke(controller.get().getWindow().getDecorView());
            if (root != null) {
                root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, visible);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes every open screen, the top one first, as when the process ends; screens opened
     * outside the back stack too.
     */
    public void closeScreens() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        Set<Activity> open = new LinkedHashSet<>();
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            open.add(mScreens.get(i).controller.get());
        }
        mScreens.clear();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            open.addAll(monitor.getActivitiesInStage(stage));
        }
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : open) {
            Stage stage = monitor.getLifecycleStageOf(activity);
            if (stage == Stage.RESUMED) {
                phone.callActivityOnPause(activity);
            }
            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                phone.callActivityOnStop(activity);
            }
            if (stage != Stage.DESTROYED) {
                phone.callActivityOnDestroy(activity);
            }
        }
    }

    /** Taps the row of the screen's navigation drawer with this label. */
    public static void tapDrawer(Activity screen, String label) {
        ListView drawer = screen.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(((DrawerItem) drawer.getItemAtPosition(i)).name)) {
                shadowOf(drawer).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }
}
