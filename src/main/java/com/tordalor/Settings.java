/*
 * Keeps the signed-in user's profile and a few app flags in the app's private SharedPreferences,
 * behind a static API on one eagerly created singleton. The user is held in memory as a ServerUser
 * and written back as JSON under a single key, while social tokens, chart styles and flags are
 * plain string entries. initialize must run before any other call, since it opens the preferences
 * and loads the user. shutdown wipes every entry and resets related caches for sign-out.
 */
package com.tordalor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.api.responses.SignIn;
import com.tordalor.managers.PreferencesCacheUtil;
import com.tordalor.managers.SubscriptionCacheManager;
import com.tordalor.util.TextUtil;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TWITTER_TOKEN = "twitterToken";
    private static final String FACEBOOK = "facebook";
    private static final String TWITTER_SECRET = "twitterSecret";

    private static final String TAG = "Settings";
    private static final String CACHE_KEY = "user-cache";

    /**
     * Created without a context; the static methods depend on initialize having supplied one.
     */
    private static Settings INSTANCE = new Settings();
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Handler mHandler;

    // In-memory user, serialized to preferences under CACHE_KEY on each save.
    private ServerUser mBackingUser;


    public Settings() {
    }

    public Settings(Context context) {
        setContext(context);
    }

    /**
     * Delegates to the singleton; reallyShutdown removes any pending post of it from mHandler.
     */
    Runnable mSaveToDisk = new Runnable() {
        @Override
        public void run() {
            Settings.instance().reallySaveToDisk();
        }
    };

    public void setContext(Context context) {
        this.context = context;
        // A Handler binds to the calling thread's Looper, so setContext has to run on a thread
        // that has one, such as the main thread during Application.onCreate.
        mHandler = new Handler();
        // The preference file is named after the app's package name.
        preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // Every change to the user entry, including this class's own writes, calls reload and swaps
        // mBackingUser for a freshly parsed copy. A ServerUser obtained from getUser can therefore
        // go stale after any save.
        preferences.registerOnSharedPreferenceChangeListener(this);
        reload();
    }

    public static void initialize(Context context) {
        instance().setContext(context);
    }

    public static Settings instance() {
        return INSTANCE;
    }

    public static boolean isUserSignedIn() {
        // Signed in means both the API key and the user id are set on the loaded user.
        return (Settings.getUserApiKey() != null && Settings.getUserId() != null);
    }

    /**
     * Order: drop the cached subscriptions, reset the REST adapter, then wipe all preferences and
     * write out the cleared user. Always returns true.
     */
    public static boolean shutdown() {
        if (SubscriptionCacheManager.instance() != null) {
            // clear cache
            SubscriptionCacheManager.instance().deleteCache();
        }

        NumerousRestAdapter.reset();

        // finally, clean up
        instance().reallyShutdown();
        instance().save();

        return true;
    }

    public void reallyShutdown() {
        // clear already saves; removing mSaveToDisk afterwards cancels any delayed write still
        // queued on the handler.
        clear();
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveToDisk);
        }
        Log.i(TAG, "** did reallyShutdown");
    }

    //-----------------------------------------------------------------------------
    // User management
    //-----------------------------------------------------------------------------
    public static ServerUser getUser() {
        return instance().mBackingUser;
    }

    public static void setUserFromRemote(ServerUser user) {
        // Replaces the whole in-memory user, API key included, with the server copy and persists
        // it.
        instance().mBackingUser = user;
        instance().save();
    }

    private void ensureBackingUser() {
        if (mBackingUser == null) {
            mBackingUser = new ServerUser();
        }
    }

    //-----------------------------------------------------
    // Per-metric properties
    //-----------------------------------------------------

    public static void setGraphStyleForMetric(Metric metric, String style) {
        // One entry per metric, e.g. id 42 gives key chart_style_42. These sit beside the user
        // JSON in the same file, so clear wipes them too.
        String key = String.format("chart_style_%s", metric.id);
        Log.i(TAG, String.format("SET graph-style: %s(%s) => %s", metric.label, key, style));
        Settings.instance().setStringKeyValue(key, style);
    }

    public static String getGraphStyleForMetric(Metric metric) {
        String key = String.format("chart_style_%s", metric.id);
        String style =  Settings.instance().getStringValue(key);
        Log.i(TAG, String.format("GET graph-style: %s(%s) => %s", metric.label, key, style));
        return style;
    }

    public void setStringKeyValue(String key, String value) {
        // Goes through the shared cached editor and commits synchronously, so anything else
        // already staged on that editor is committed with it.
        Settings.instance().editor().putString(key, value);
        Settings.instance().editor().commit();
    }

    public String getStringValue(String key) {
        // Returns null when the key is absent.
        return Settings.instance().preferences.getString(key, null);
    }

    public static boolean removeValue(String key) {
        Settings.instance().editor().remove(key);
        Settings.instance().editor().commit();
        return true;
    }

    //------------------------------------------------------------------
    // User info & authentication
    //------------------------------------------------------------------
    public static void setUserFromSignIn(SignIn data) {
        // Needs a loaded user, since fields are copied into mBackingUser in place; the single save
        // happens inside setUserApiKey below.
        instance().mBackingUser.id = data.user.id;
        instance().mBackingUser.userName = data.user.userName;
        instance().mBackingUser.fullName = data.user.fullName;
        instance().mBackingUser.fbId = data.user.fbId;
        instance().mBackingUser.twId = data.user.twId;
        instance().mBackingUser.gId = data.user.gId;
        instance().mBackingUser.photoURL = data.user.photoURL;
        instance().mBackingUser.email = data.user.email;

        Settings.setUserApiKey(data.apiKey);
    }

    //------- linked social accounts
    public static void addLinkedSocialAccount(String accountType) {
        // Unlike most setters here, this one creates an empty user if none is loaded.
        Settings.instance().ensureBackingUser();

        if (Settings.instance().mBackingUser.linkedSocialAccounts == null) {
            Settings.instance().mBackingUser.linkedSocialAccounts = new ArrayList<>();
        }
        // No duplicate check: adding the same type twice stores it twice, and
        // removeLinkedSocialAccount takes out one occurrence.
        Settings.instance().mBackingUser.linkedSocialAccounts.add(accountType);

        Settings.instance().save();
    }

    public static void removeLinkedSocialAccount(String accountType) {
        if (Settings.instance().mBackingUser.linkedSocialAccounts != null) {
            Settings.instance().mBackingUser.linkedSocialAccounts.remove(accountType);
        }

        Settings.instance().save();
    }

    public static boolean hasLinkedSocialAccount(String accountType) {
        if ((Settings.instance().mBackingUser != null) && (Settings.instance().mBackingUser.linkedSocialAccounts != null)) {
            return Settings.instance().mBackingUser.linkedSocialAccounts.contains(accountType);
        }
        return false;
    }

    public static void removeSocials() {
        // Each removal commits on its own.
        Settings.instance().removeValue(FACEBOOK);
        Settings.instance().removeValue(TWITTER_TOKEN);
        Settings.instance().removeValue(TWITTER_SECRET);
    }

    public static void setFacebookAuth(String token) {
        Settings.instance().setStringKeyValue(FACEBOOK, token);
    }

    public static String getFacebookAuth() {
        return Settings.instance().getStringValue(FACEBOOK);
    }

    public static void setTwitterAuth(String token, String secret) {
        // Token and secret are separate entries, read back as a pair by getTwitterAuth.
        Settings.instance().setStringKeyValue(TWITTER_TOKEN, token);
        Settings.instance().setStringKeyValue(TWITTER_SECRET, secret);
    }

    public static String[] getTwitterAuth() {
        String token = Settings.instance().getStringValue(TWITTER_TOKEN);
        String secret = Settings.instance().getStringValue(TWITTER_SECRET);
        // Either element is null when its entry is absent.
        return new String[]{token, secret};
    }



    //------- sort order
    public static String getDashboardSortOrder() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.sortOrder : null;
    }

    public static void setDashboardSortOrder(String sortOrder) {
        // Changes only the in-memory user; it reaches disk with the next save, and a reload before
        // then replaces it with the stored value.
        instance().mBackingUser.sortOrder = sortOrder;
    }

    //------- measurement system
    public static void setMeasurementSystem(String system) {
        // Like setDashboardSortOrder, this does not save.
        instance().mBackingUser.measurementSystem = system;
    }

    public static String getMeasurementSystem() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.measurementSystem : null;
    }

    //------- api key
    public static String getUserApiKey() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.apiKey : null;
    }

    public static void setUserApiKey(String key) {
        // Setters of this form dereference mBackingUser with no check, so they need a loaded user;
        // after clear it is null until the next reload.
        instance().mBackingUser.apiKey = key;
        instance().save();
    }

    //------- username
    public static String getUserName() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.userName : null;
    }

    public static void setUserName(String userName) {
        instance().mBackingUser.userName = userName;
        instance().save();
    }

    //------- user fullName
    public static String getUserFullName() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.fullName : null;
    }

    public static void setUserFullName(String fullName) {
        instance().mBackingUser.fullName = fullName;
        instance().save();
    }

    //------- userid
    public static String getUserId() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.id : null;
    }

    public static void setUserId(String userId) {
        instance().mBackingUser.id = userId;
        instance().save();
    }

    //------- user photoURL
    public static String getPhotoURL() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.photoURL : null;
    }

    public static void setPhotoURL(String url) {
        instance().mBackingUser.photoURL = url;
        instance().save();
    }

    public static void setLocation(String location) {
        instance().mBackingUser.location = location;
        instance().save();
    }

    //------- twitter ID
    public static String getTwitterId() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.twId : null;
    }

    public static void setTwitterId(String twId) {
        instance().mBackingUser.twId = twId;
        instance().save();
    }

    //------- facebook ID
    public static String getFacebookId() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.fbId : null;
    }

    public static void setFacebookId(String fbId) {

        instance().mBackingUser.fbId = fbId;

        instance().save();
    }

    //------- google ID
    public static String getGoogleId() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.gId : null;
    }

    public static void setGoogleId(String googleId) {

        instance().mBackingUser.gId = googleId;
        instance().save();
    }

    //------- push token
    public static void clearPushToken() {
        // Also drops the registration flag, so a cleared token leaves no pending registration.
        instance().mBackingUser.pushToken = null;
        instance().mBackingUser.needsToRegisterPushToken = false;

        instance().save();
    }

    public static String getPushToken() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.pushToken : null;
    }

    //------- email
    public static String getEmail() {
        return (instance().mBackingUser != null) ? instance().mBackingUser.email : null;
    }

    public static void setEmail(String email) {
        instance().mBackingUser.email = email;
        instance().save();
    }

    public static void setPushToken(String value) {
        instance().mBackingUser.pushToken = value;
        instance().save();
    }

    //--------- app activated timestamp
    public static long appActivatedAt() {
        String value = Settings.instance().getStringValue("appActivatedAt");
        // A missing entry or the literal "null" reads as 0; any other non-numeric text makes
        // Long.valueOf throw NumberFormatException.
        if (value == null || "null".equals(value)) return (long)0;
        return Long.valueOf(value);
    }

    public static void setAppActivatedAtNow() {
        DateTime now = new DateTime();
        // Stored as epoch milliseconds in text, e.g. 1500000000000 is saved as "1500000000000".
        String when = String.valueOf(now.getMillis());
        Settings.instance().setStringKeyValue("appActivatedAt", when);
    }

    //----- profile modal prompt
    public static boolean hasShownProfilePrompt() {
        String value = Settings.instance().getStringValue("hasShownProfilePrompt");
        // Any non-blank value counts as shown; setHasShownProfilePrompt writes "true".
        return !TextUtil.isBlank(value);
    }

    public static void setHasShownProfilePrompt() {
        Settings.instance().setStringKeyValue("hasShownProfilePrompt", "true");
    }

    public static void setNeedsToRegisterPushToken(boolean needsToRegisterForPush) {
        instance().mBackingUser.needsToRegisterPushToken = needsToRegisterForPush;
        instance().save();
    }

    public static boolean needsToRegisterPushToken() {
        // Reads the flag with no null check on the user.
        return instance().mBackingUser.needsToRegisterPushToken;
    }

    private SharedPreferences.Editor editor() {
        // One editor is kept and reused until reallySaveToDisk drops it.
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    private void save() {
        // Writes straight away rather than posting mSaveToDisk to the handler.
        reallySaveToDisk();
    }

    private void clear() {
        Settings.instance().mBackingUser = null;
        // SharedPreferences applies a clear before the puts staged on the same editor, so the save
        // below leaves only the user entry, holding whatever toCacheRepresentation makes of the
        // null user.
        editor().clear();
        save();
    }

    private void reload() {
        // A missing entry or the string "null" yields a fresh ServerUser rather than null.
        String content = preferences.getString(CACHE_KEY, null);
        ServerUser user = new ServerUser();
        if ((content != null) && (!content.equals("null"))) {
            user = fromCacheRepresentation(content);
        }
        // Assigns to the singleton even when another Settings instance runs this.
        Settings.instance().mBackingUser = user;
    }

    //----------------------------------------------------------------
    //
    // JSON cache representation of the user.
    //
    //----------------------------------------------------------------
    private String toCacheRepresentation() {
        return PreferencesCacheUtil.toJSON(Settings.instance().mBackingUser);
    }

    private ServerUser fromCacheRepresentation(String data) {
        return PreferencesCacheUtil.fromJSON(data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is treated like a change to every entry and also reloads; changes to other
        // keys are ignored.
        if (key == null || CACHE_KEY.equals(key)) {
            reload();
        }
    }

    private void saveToDiskNow() {
        Settings.instance().save();
    }

    private void reallySaveToDisk() {
        Log.i(TAG, "*** reallySaveToDisk");
        // apply updates the in-memory preferences at once and writes the file in the background;
        // the editor is then dropped so the next edit starts from a fresh one.
        editor().putString(CACHE_KEY, toCacheRepresentation());
        editor().apply();
        editor = null;
    }
}
