package com.tordalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;

import com.squareup.otto.Subscribe;
import com.tordalor.AppTestCase;
import com.tordalor.NumerousApplication;
import com.tordalor.Settings;
import com.tordalor.api.clients.MetricEvent;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricCreateBody;
import com.tordalor.api.session.SocialAuthSession;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchMetric;
import com.tordalor.events.DidResendEmailVerification;
import com.tordalor.events.DidSignIn;
import com.tordalor.events.DidUpdateMetricValue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** The app's own REST clients against the stand-in server, as the real application sets them up. */
public class ServerClientsTest extends AppTestCase {

    /** Catches the next event of one type that the app posts on its bus. */
    static class Catch<T> {
        /**
         * The class checked in take; only events of this type are kept.
         */
        final Class<T> type;
        /**
         * The first matching event, or null until one arrives.
         */
        T event;

        Catch(Class<T> type) {
            this.type = type;
        }

        /**
         * Otto picks subscribers by parameter type, so each event type a test waits on needs its
         * own method here, all funnelled into take.
         */
        @Subscribe
        public void onSignIn(DidSignIn e) { take(e); }

        @Subscribe
        public void onValue(DidUpdateMetricValue e) { take(e); }

        @Subscribe
        public void onFetch(DidFetchMetric e) { take(e); }

        @Subscribe
        public void onResend(DidResendEmailVerification e) { take(e); }

        private void take(Object e) {
            // Later events of the same type are ignored, so a Catch<DidSignIn> keeps the first
            // sign-in even if another follows.
            if (type.isInstance(e) && event == null) {
                event = type.cast(e);
            }
        }

        /**
         * Runs the main looper through waitFor for up to 10 s; it unregisters only once an event
         * has been caught.
         */
        T await() {
            waitFor(() -> event != null);
            BusProvider.getInstance().unregister(this);
            return event;
        }
    }

    /**
     * Register before making the call, so an event posted while the looper runs is not missed.
     */
    private static <T> Catch<T> listen(Class<T> type) {
        Catch<T> c = new Catch<>(type);
        BusProvider.getInstance().register(c);
        return c;
    }

    private static NumerousApplication app() {
        return (NumerousApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Only the user is stored here, not the linked account or token, unlike AppTestCase.signIn.
     */
    private static DidSignIn signInWith(String token, String userName) {
        Catch<DidSignIn> c = listen(DidSignIn.class);
        new SocialAuth(app()).signInFacebook(new SocialAuthSession.ServiceAccessToken(token, null), userName, null);
        DidSignIn signedIn = c.await();
        Settings.setUserFromSignIn(signedIn.response);
        return signedIn;
    }

    @Test
    public void signInCreateNumberPostValueAndReadItBack() {
        DidSignIn demo = signInWith("fb-demo", null);
        assertEquals("1001", demo.response.user.id);
        assertEquals("demo", demo.response.user.userName);

        // An unknown token with a user name makes a new account, and its key replaces the demo
        // user's key in Settings.
        DidSignIn fresh = signInWith("fb-new-person", "newperson");
        assertEquals("newperson", fresh.response.user.userName);
        assertNotEquals(demo.response.apiKey, fresh.response.apiKey);
        assertEquals(fresh.response.apiKey, Settings.getUserApiKey());

        // Created as CreateMetric does, under the key just stored.
        MetricCreateBody body = new MetricCreateBody();
        body.kind = "number";
        body.label = "Push-ups";
        body.ownerId = Settings.getUserId();
        body.value = new BigDecimal("10");
        body.visiblity = "public";
        Metric created = new Metrics(app()).createSync(body);
        assertEquals(fresh.response.user.id, created.ownerId);

        Catch<DidUpdateMetricValue> posted = listen(DidUpdateMetricValue.class);
        new MetricEvent(app()).create(created.id, new BigDecimal("42.5"));
        DidUpdateMetricValue value = posted.await();
        assertEquals(null, value.error);
        // compareTo, not equals, because BigDecimal.equals also compares scale: 42.5 and 42.50 are
        // equal in value but not equal under equals.
        assertEquals(0, new BigDecimal("42.5").compareTo(value.result.value));
        assertEquals(created.id, value.result.metricId);

        Catch<DidFetchMetric> fetched = listen(DidFetchMetric.class);
        new Metrics(app()).fetch(created.id);
        Metric back = fetched.await().metric;
        assertEquals("Push-ups", back.label);
        assertEquals(0, new BigDecimal("42.5").compareTo(back.value));
        assertEquals(fresh.response.user.id, back.ownerId);
    }

    /** The request has no content of its own; it still goes out with a body, as POST needs. */
    @Test
    public void resendEmailVerificationIsSent() {
        signInWith("fb-demo", null);
        Catch<DidResendEmailVerification> resent = listen(DidResendEmailVerification.class);
        new User(app()).resendEmailVerification(Settings.getUserId());
        assertNull(resent.await().error);
    }

    @Test
    public void unknownKeyIsRefusedAs401() {
        // A key the server does not know, with no sign-in, so the fetch should come back as 401
        // and map to MissingCredentials.
        Settings.setUserApiKey("no-such-key");
        Catch<DidFetchMetric> fetched = listen(DidFetchMetric.class);
        new Metrics(app()).fetch("2001");
        DidFetchMetric failed = fetched.await();
        assertNotNull(failed.error);
        assertEquals(401, failed.error.httpCode());
        assertEquals(NumerousError.ErrorType.MissingCredentials, failed.error.type());
    }
}
