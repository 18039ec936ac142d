package com.tordalor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.tordalor.AppTestCase;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.ChannelDetailViewActivity;
import com.tordalor.activities.CompleteProfileActivity;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.DeveloperInfoActivity;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.activities.EditProfileActivity;
import com.tordalor.activities.LoginActivity;
import com.tordalor.activities.ProfileLibraryPhotoPickerActivity;
import com.tordalor.activities.ProfilePhotoCameraActivity;
import com.tordalor.activities.SettingsActivity;
import com.tordalor.activities.UserProfileViewActivity;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.ServerUser;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.services.SubscriptionUpdateSessionService;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/** The account jobs, each from the launcher against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestCase {

    @Test
    public void knownFacebookAccountSignsIn() {
        LoginManager.sNextToken = "fb-demo";
        signInThrough(R.id.facebook_sign_in);
        assertSignedInAsDemo();
    }

    @Test
    public void knownTwitterAccountSignsIn() {
        TwitterLoginButton.sNextToken = "tw-demo";
        signInThrough(R.id.twitter_sign_in);
        assertSignedInAsDemo();
    }

    @Test
    public void knownGoogleAccountSignsIn() {
        GoogleAuthUtil.sNextToken = "g-demo";
        signInThrough(R.id.google_sign_in);
        assertSignedInAsDemo();
    }

    /** A fresh token is a new account: it picks a free user name, and the server makes it. */
    @Test
    public void newAccountPicksAUserName() {
        LoginActivity login = signInThrough(R.id.twitter_sign_in);
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_name_container).getVisibility());

        assertEquals("Invalid User Name", chooseUserName(login, " "));
        assertEquals("User Name Taken", chooseUserName(login, "alice"));
        assertNull(chooseUserName(login, "newbie"));

        follow(DashboardActivity.class);
        ServerUser me = fetchMe();
        assertEquals("newbie", me.userName);
        assertEquals(Settings.getUserApiKey(), me.apiKey);
    }

    /**
     * After the first hour the dashboard asks for the missing photo; the photo and an e-mail reach
     * the server, and the prompt does not come back.
     */
    @Test
    public void completeProfilePromptAfterTheFirstHour() {
        startSignedIn("fb-demo");
        closeScreens();

        DateTimeUtils.setCurrentMillisOffset(2 * 3600 * 1000L);
        launch(LoginActivity.class);
        follow(DashboardActivity.class);
        CompleteProfileActivity prompt = follow(CompleteProfileActivity.class);
        prompt = pickPhoto(prompt, R.id.choose_from_library, ORANGE, CompleteProfileActivity.class);
        saveEmail(prompt, "demo@example.org");
        back();

        ServerUser me = fetchMe();
        assertEquals("demo@example.org", me.email);
        assertTrue(me.photoURL, me.photoURL.contains("/photos/user-1001-"));
        closeScreens();

        DateTimeUtils.setCurrentMillisOffset(3 * 3600 * 1000L);
        launch(LoginActivity.class);
        follow(DashboardActivity.class);
        pass(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Edit Profile from the drawer: a photo from the library, then from the camera, and e-mail. */
    @Test
    public void editProfileFromTheDrawer() {
        tapDrawer(startSignedIn("fb-demo"), "Edit Profile");
        EditProfileActivity profile = follow(EditProfileActivity.class);

        profile = pickPhoto(profile, R.id.choose_from_library, ORANGE, EditProfileActivity.class);
        String fromLibrary = fetchMe().photoURL;
        assertEquals(fromLibrary, Settings.getPhotoURL());
        ImageView avatar = (ImageView) profile.findViewById(R.id.avatar);
        waitFor(() -> showsPicture(avatar, ORANGE));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        profile = pickPhoto(profile, R.id.choose_from_camera, BLUE, EditProfileActivity.class);
        String fromCamera = fetchMe().photoURL;
        assertTrue(fromCamera, !fromCamera.equals(fromLibrary));
        assertEquals(fromCamera, Settings.getPhotoURL());
        ImageView newAvatar = (ImageView) profile.findViewById(R.id.avatar);
        waitFor(() -> showsPicture(newAvatar, BLUE));

        saveEmail(profile, "new@example.com");
        back();
        assertEquals("new@example.com", fetchMe().email);
    }

    /** The measurement system is saved to the server and shown when Settings opens again. */
    @Test
    public void measurementSystemIsSavedAndShown() {
        tapDrawer(startSignedIn("fb-demo"), "Settings");
        SettingsActivity settings = follow(SettingsActivity.class);
        Spinner system = (Spinner) settings.findViewById(R.id.measurement_spinner);
        waitFor(() -> system.getVisibility() == View.VISIBLE);
        assertEquals("Imperial", system.getSelectedItem());

        system.setSelection(1);
        User users = new User(RuntimeEnvironment.getApplication());
        waitFor(() -> "metric".equals(users.fetchPreferencesSync("1001").measurementSystem));
        Settings.setHasShownProfilePrompt();   // another preference, stored after it
        assertEquals("metric", Settings.getMeasurementSystem());

        tapDrawer(pressBack(), "Settings");
        Spinner reopened = (Spinner) follow(SettingsActivity.class).findViewById(R.id.measurement_spinner);
        waitFor(() -> reopened.getVisibility() == View.VISIBLE);
        assertEquals("Metric", reopened.getSelectedItem());
    }

    @Test
    public void developerInfoShowsTheApiKey() {
        tapDrawer(startSignedIn("fb-demo"), "Settings");
        follow(SettingsActivity.class).findViewById(R.id.developer_row).performClick();
        assertTrue(shows(follow(DeveloperInfoActivity.class), "demo-api-key"));
    }

    @Test
    public void contactUsStartsAnEmail() {
        tapDrawer(startSignedIn("fb-demo"), "Contact Us");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("User ID: 1001"));
    }

    /**
     * Sign-out forgets the user and the linked accounts and shows the sign-in again; signing in
     * again in the same process brings back a working dashboard.
     */
    @Test
    public void signOutAndInAgain() {
        LoginManager.sNextToken = "fb-demo";
        signInThrough(R.id.facebook_sign_in);
        DashboardActivity dashboard = follow(DashboardActivity.class);
        assertTrue(Settings.hasLinkedSocialAccount(Constants.FACEBOOK));

        tapDrawer(dashboard, "Sign Out");
        LoginActivity login = follow(LoginActivity.class);
        assertNull(Settings.getUserId());
        assertNull(Settings.getUserApiKey());
        assertNull(Settings.getFacebookAuth());
        assertTrue(!Settings.hasLinkedSocialAccount(Constants.FACEBOOK));
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_buttons).getVisibility());

        TwitterLoginButton.sNextToken = "tw-demo";
        login.findViewById(R.id.twitter_sign_in).performClick();
        follow(DashboardActivity.class);
        assertEquals("demo-api-key", Settings.getUserApiKey());
        runService(SubscriptionUpdateSessionService.class);
        assertTrue(SubscriptionDataSource.instance().pageForMetricId("2004") >= 0);
    }

    /** nmrs:// links through the launcher open the number, the profile or the channel. */
    @Test
    public void linksOpenTheirScreens() {
        signIn("fb-demo");
        openLink("nmrs://metric/2001");
        assertTrue(shows(follow(DisplayMetricDetailsActivity.class), "Coffee cups today"));
        closeScreens();

        openLink("nmrs://user/1002");
        assertTrue(shows(follow(UserProfileViewActivity.class), "Alice Example"));
        closeScreens();

        openLink("nmrs://channel/3001");
        assertTrue(shows(follow(ChannelDetailViewActivity.class), "Demo Sensors"));
        closeScreens();

        openLink("nmrs://metric/999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, that number no longer exists. Maybe the owner deleted it.",
                ShadowToast.getTextOfLatestToast());
        closeScreens();

        ShadowToast.reset();
        openLink("nmrs://metric");   // no id
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, that number no longer exists. Maybe the owner deleted it.",
                ShadowToast.getTextOfLatestToast());
    }

    /** The Joda clock some tests move on goes back to the system's. */
    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Runs the service of that class the app started last, as the phone would; others are dropped. */
    private static void runService(Class<? extends IntentService> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent last = null;
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        assertNotNull("no " + service.getSimpleName() + " started", last);
        Robolectric.buildIntentService(service, last).create().handleIntent().destroy();
        idle();
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the launcher, taps the service's button and waits until the server has answered. */
    private LoginActivity signInThrough(int buttonId) {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(buttonId).performClick();
        waitFor(() -> login.isFinishing()
                || login.findViewById(R.id.user_name_container).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Types the name and taps Create Account; the title of the alert it brings, or null. */
    private static String chooseUserName(LoginActivity login, String name) {
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        login.findViewById(R.id.create_account).performClick();
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        if (login.isFinishing()) {
            return null;
        }
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    /** The signed-in user as the server has them now. */
    private static ServerUser fetchMe() {
        return new User(RuntimeEnvironment.getApplication()).fetchSync(Settings.getUserId());
    }

    /** True once the view shows a picture of that colour (the pictures here are of one colour). */
    private static boolean showsPicture(ImageView view, int rgb) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 16
                && Math.abs(Color.green(pixel) - Color.green(rgb)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 16;
    }

    /**
     * Taps the photo, then the library or the camera in the prompt; the gallery hands back a
     * picture, or the camera writes one, and the picker uploads it and returns to the profile.
     */
    private <T extends Activity> T pickPhoto(Activity profile, int source, int rgb, Class<T> returnsTo) {
        profile.findViewById(R.id.avatar).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        Activity picker = (source == R.id.choose_from_camera)
                ? follow(ProfilePhotoCameraActivity.class) : follow(ProfileLibraryPhotoPickerActivity.class);

        Intent request = started();
        Intent result = null;
        try {
            if (source == R.id.choose_from_camera) {
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.write(new File(output.getPath()).toPath(), picture(rgb));
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
            } else {
                Uri picture = Uri.parse("content://media/external/images/media/7");
                shadowOf(picker.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(picture(rgb)));
                result = new Intent().setData(picture);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, result);
        return follow(returnsTo);
    }

    private static final int ORANGE = 0xffff8800;
    private static final int BLUE = 0xff0044cc;

    /** A 320x240 JPEG of one colour, as the gallery or the camera would hold it. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 240];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 320, 240, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** Types the e-mail and saves; the screen closes once the server has it. */
    private static void saveEmail(Activity profile, String email) {
        ((EditText) profile.findViewById(R.id.email)).setText(email);
        shadowOf(profile).clickMenuItem(R.id.action_save);
        waitFor(profile::isFinishing);
    }

    /** Opens the link through the launcher, as another app or the browser would. */
    private void openLink(String link) {
        launch(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        follow(DashboardActivity.class);
    }

    /** True once the screen shows the text (the screens fill in as the server answers). */
    private static boolean shows(Activity screen, String text) {
        List<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return false;
    }

    /** The dashboard follows, and later calls go out under the stored API key. */
    private void assertSignedInAsDemo() {
        follow(DashboardActivity.class);
        assertEquals("1001", Settings.getUserId());
        assertEquals("demo-api-key", Settings.getUserApiKey());
        // Only the user themself gets their e-mail back.
        assertEquals("demo@example.com", fetchMe().email);
    }
}
