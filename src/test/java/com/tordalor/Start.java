package com.tordalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordalor.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, under Robolectric against the REST stand-in on 8089:
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.tordalor.Start [-Dexec.args="--sign-in nmrs://metric/2001"]
 * Opens LoginActivity with the launcher intent (or a VIEW intent for the given link), follows the
 * app's own screens and runs the services it starts, prints the texts on screen and writes
 * target/screen.png. "--sign-in" signs in the seeded demo user first.
 */
public class Start {

    public static void main(String[] args) {
        // The runner's sandbox loads its own copy of the classes; the arguments cross as a property.
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(StartOnPhone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's part; the stand-in server comes up through AppTestCase. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class StartOnPhone extends AppTestCase {

        @Test
        public void start() throws Exception {
            String link = null;
            for (String arg : System.getProperty("start.args", "").split(" ")) {
                if (arg.equals("--sign-in")) {
                    signIn("fb-demo");
                } else if (!arg.isEmpty()) {
                    link = arg;
                }
            }

            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent intent;
            if (link == null) {
                intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.setComponent(intent.resolveActivity(pm));
            }
            if (intent == null || intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                throw new AssertionError("LoginActivity is not started by " + (link == null ? "the launcher" : link));
            }
            launch(LoginActivity.class, intent);

            // Screens the app starts itself are opened in turn, as the phone would.
            for (Intent next = settle(); next != null; next = settle()) {
                ComponentName c = next.getComponent();
                if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("(leaves the app: " + next + ")");
                    break;
                }
                System.out.println("-> " + c.getShortClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(c.getClassName());
                follow(type);
            }

            Activity shown = top();
            System.out.println("Screen: " + shown.getClass().getSimpleName() + " \"" + shown.getTitle() + "\"");
            View root = shown.getWindow().getDecorView().getRootView();
            printTexts(root);

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }

        /**
         * Runs the main looper for two seconds of clock time, and the services the app starts
         * meanwhile; returns the screen the app started, if any (it is still to be followed).
         */
        private static Intent settle() throws Exception {
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                // The clock moves on as a phone's would, so delayed messages (Picasso's batches) fire.
                idleFor(Duration.ofMillis(20));
                if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
                    System.out.println("-> service " + runNextService().getComponent().getShortClassName());
                    end = System.currentTimeMillis() + 2000;
                }
                Thread.sleep(20);
            }
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
