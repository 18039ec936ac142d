/*
 * Shows a channel's configuration web page and turns the page's choices into metric subscriptions.
 * onCreate reads the channel and page extras, binds the view and calls startConfiguration, which
 * sets up the WebView and asks for a channel token. The token comes back as a DidFetchChannelToken
 * bus event, and startWebview then loads the channel's config URL. The page reports back by
 * navigating to custom-prefix URLs, which mWebClient catches. A single chosen metric goes to a
 * subscription service, whose result event returns here, while several metrics go on to
 * FollowChannelMetricsActivity.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.Channels;
import com.tordalor.api.models.Channel;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DidFetchChannelToken;
import com.tordalor.services.CreateBatchUserSubscriptionsFromMetrics;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigureChannelMetricsActivity extends BaseActionBarActivity {

    private static final String TAG = "ConfigureChannelMetric";
    private Channels mChannelClient;
    private Channel mChannel;
    /**
     * Page index from the "page" extra, 0 when absent, passed unchanged to the subscription
     * service, FollowChannelMetricsActivity and DashboardActivity.
     */
    private int mAddToPage = 0;

    /**
     * Only logs the page's JavaScript console output, then keeps the default handling.
     */
    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("WebViewClient", "Console message: " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means any page with a certificate error is never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("WebViewClient", "WebClient error: " + description);
            // Stops the spinner that startWebview started, so a failed load doesn't leave the user
            // blocked.
            stopProgressSpinner();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "Request to load: " + url);
            if (url.startsWith("nmrs-metric-choose") || url.startsWith("nmrs-metric-close")) {
                if (url.startsWith("nmrs-metric-choose")) {
                    // Metric is chosen
                    handleMetricChoose(url);
                } else if (url.startsWith("nmrs-metric-close")) {
                    handleMetricClose();
                }
                return true;
            }
            // Continue loading url and follow any links
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Normal end of the load that startWebview began; it hides the spinner.
            stopProgressSpinner();
            super.onPageFinished(view, url);
        }
    };

    /**
     * Set by ButterKnife.inject in onCreate and cleared by the injector's reset.
     */
    @InjectView(R.id.web_view) WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // If the extras are null or have no channel, mChannel stays null and the check below
        // closes the activity.
        if (extras != null && extras.containsKey("channel")) {
            mChannel = extras.getParcelable("channel");
            Log.i(TAG, mChannel.toString());
        }
        if (mChannel == null) {
            Toast.makeText(this, "No Channel to view.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Here extras can't be null, since reaching this line needs a channel read from them.
        if (extras.containsKey("page")) {
            mAddToPage = extras.getInt("page");
        }
        // The layout has to be set before inject, or the required web_view lookup fails.
        setContentView(R.layout.activity_configure_channel_metrics);
        ButterKnife.inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(mChannel.label);

        mChannelClient = new Channels(getApplicationContext());
        // Needs mWebView and mChannelClient set, so it must stay after inject and the client
        // creation.
        startConfiguration();
    }

    private void finishAndClose() {
        finish();
    }

    private void handleMetricChoose(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtil.isBlank(host)) {
            AlertUtil.createModalAlert(this, "No Numbers To Choose From", "Sorry, there were no numbers available in this channel with the current settings.").show();
        } else {
            // A host of "-" splits into no elements, because split drops trailing empty strings,
            // so it reaches the empty-list alert below.
            List<String> metricIds = Arrays.asList(host.split("-"));
            if (metricIds != null) {
                for (String metricId : metricIds) {
                    Log.i(TAG, "Metrics available: " + metricId);
                }
                if (metricIds.isEmpty()) {
                    String error = "No Numbers To Choose From";
                    String message = "Sorry, there were no numbers available in this channel with the current settings.";
                    AlertUtil.createModalAlert(this, error, message).show();
                } else if (metricIds.size() == 1) {
                    startProgressSpinner("Subscribing", "Please wait ...");
                    Intent subscribe = new Intent(this, CreateBatchUserSubscriptionsFromMetrics.class);
                    subscribe.putStringArrayListExtra("metricIdList", new ArrayList<>(metricIds));
                    subscribe.putExtra("page", mAddToPage);
                    startService(subscribe);
                } else {
                    Intent configure = new Intent(this, FollowChannelMetricsActivity.class);
                    configure.putExtra("channel", mChannel);
                    configure.putStringArrayListExtra("metricIdList", new ArrayList<>(metricIds));
                    configure.putExtra("page", mAddToPage);
                    startActivity(configure);
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "An unknown error ocurred.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void handleMetricClose() {
        finishAndClose();
    }

    private void startConfiguration() {
        // JavaScript has to be on because the page drives the flow by navigating to the signal
        // URLs. The mixed-content and third-party-cookie settings are API 21 calls, so they only
        // run on Lollipop and later.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            CookieManager.getInstance().setAcceptCookie(true);
        }
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebClient);
        // The clients are attached before the token request, so the signal URLs are caught as soon
        // as the page loads.
        mChannelClient.fetchToken(mChannel.id);
    }

    private void startWebview(String token) {
        // Adds query parameters to configURL, giving for example
        // configURL?token=T&userId=U&platform=android&clientVersion=16. onPageFinished or
        // onReceivedError hides the spinner started here.
        Uri.Builder uriBuilder = Uri.parse(mChannel.configURL).buildUpon();
        uriBuilder.appendQueryParameter("token", token);
        uriBuilder.appendQueryParameter("userId", Settings.getUserId());
        uriBuilder.appendQueryParameter("platform", "android");
        uriBuilder.appendQueryParameter("clientVersion", String.valueOf(16));
        Log.i(TAG, mChannel.configURL);
        startProgressSpinner("Loading", "Please wait ...");
        mWebView.loadUrl(uriBuilder.toString());
    }

    /**
     * Bus event that carries a page title; its handler below only logs it.
     */
    public static class JavascriptDidFetchTitle {
        public String title;
        public JavascriptDidFetchTitle(String title) { this.title = title; }
    }

    /**
     * EVENT HANDLING
     */
    @Subscribe public void onDidFetchChannelToken(DidFetchChannelToken event) {
        Log.i(TAG, "onDidFetchChannelToken");
        // An error takes precedence. If neither error nor data is set, the page is never loaded
        // and the activity stays empty.
        if (event.error != null) {
            AlertUtil.createModalAlert(this, event.error).show();
        } else if (event.data != null) {
            Log.i(TAG, "Token received");
            startWebview(event.data.token);
        }
    }

    @Subscribe public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
        Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");
        // Hides the "Subscribing" spinner started in handleMetricChoose.
        stopProgressSpinner();
        if (event.error != null) {
            // A conflict response is treated as "already subscribed" and the screen closes. Any
            // other error only shows an alert, so the user can choose again.
            if (event.error.httpCode() == Constants.HTTP_CONFLICT) {
                AlertUtil.createModalAlert(this, "Error", "You are already subscribed to this Number.").show();
                finish();
            } else {
                AlertUtil.createModalAlert(this, event.error).show();
            }
        } else {
            // Redirect to home
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            // CLEAR_TOP removes the activities above an existing DashboardActivity instead of
            // stacking a new one on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("page", mAddToPage);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe public void onJavascriptDidFetchTitle(JavascriptDidFetchTitle event) {
        Log.i(TAG, "onJavascriptDidFetchTitle");
        // The title is only logged; nothing else reads it.
        if (event.title != null) {
            Log.i(TAG, "TITLE = " + event.title);
        }
    }
}
