/*
 * Offers ways to share one metric. Email and SMS open through system intents. Facebook and Twitter
 * are handled by posting events to the bus, where another part of the program does the work. The
 * metric, an optional image path and a Facebook permission flag come in through the arguments
 * bundle. onCreateView shows the social buttons only for the accounts the user has linked.
 * shareShortString builds the short text used for SMS, Facebook and Twitter.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.BusProvider;
import com.tordalor.events.ShareMetricFacebook;
import com.tordalor.events.ShareMetricTwitter;
import com.tordalor.util.TextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class MetricSharePrompt extends BaseDialogFragment {

    private static final String TAG = "MetricSharePrompt";
    private static final String SOCIAL_NETWORK_TAG = "social";

    @InjectView(R.id.email) Button mEmail;
    @InjectView(R.id.sms) Button mSms;
    @InjectView(R.id.twitter) Button mTwitter;
    @InjectView(R.id.facebook) Button mFacebook;

    private Metric mMetric;
    private File mBitmapFile;
    /**
     * These are set from the user's linked accounts. A button is wired and made visible only when
     * its flag is true.
     */
    private boolean mFacebookActive = false;
    private boolean mTwitterActive = false;
    /**
     * Read from the arguments. When false, the Facebook button ends up hidden even if the account
     * is linked.
     */
    private boolean mFacebookAllowed;

    public static MetricSharePrompt newInstance(Metric metric, String pathToBitmap, boolean facebookAllowed) {
        MetricSharePrompt fragment = new MetricSharePrompt();
        Bundle args = new Bundle();
        args.putParcelable("metric", metric);
        // The key is added only for a non-null path, so the containsKey check in onCreateView
        // tells whether an image was supplied.
        if (pathToBitmap != null) {
            args.putString("bitmap", pathToBitmap);
        }
        args.putBoolean("facebook", facebookAllowed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prompt_for_metric_share, container);
        getDialog().setTitle("Share Number");
        ButterKnife.inject(this, view);

        // When the metric is missing, the dialog is dismissed.
        if (getArguments().containsKey("metric")) {
            mMetric = getArguments().getParcelable("metric");
        } else {
            Log.i(TAG, "Missing metric to share");
            dismiss();
        }

        if (getArguments().containsKey("bitmap")) {
            String path = getArguments().getString("bitmap");
            mBitmapFile = new File(path);
        }

        // When the key is absent, mFacebookAllowed stays false and the Facebook button is hidden
        // below.
        if (getArguments().containsKey("facebook")) {
            mFacebookAllowed = getArguments().getBoolean("facebook");
        }

        boolean enableSocial = false;
        ServerUser user = Settings.getUser();
        // Social sharing needs both a signed-in user and a non-null list of linked accounts.
        if (user != null && user.linkedSocialAccounts != null) {
            enableSocial = true;
        }
        if (enableSocial) {
            mFacebookActive = user.linkedSocialAccounts.contains("facebook");
            mTwitterActive = user.linkedSocialAccounts.contains("twitter");
            if (mFacebookActive) {
                mFacebook.setVisibility(View.VISIBLE);
                mFacebook.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        shareViaFacebook();
                    }
                });
            }
            if (mTwitterActive) {
                mTwitter.setVisibility(View.VISIBLE);
                mTwitter.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        shareTwitter();
                    }
                });
            }
        }
        // This runs after the linking check, so it wins over it. For example, a linked Facebook
        // account with facebookAllowed false still leaves the button GONE.
        if (!mFacebookAllowed) {
            mFacebook.setVisibility(View.GONE);
        }

        mEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareViaEmail();
            }
        });

        mSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareViaSms();
            }
        });

        return view;
    }

    /**
     * The image is attached only if a path was given and the file exists and can be read.
     * Otherwise shares go out as text only.
     */
    private boolean hasPhotoAttachment() {
        if ((mBitmapFile != null) && mBitmapFile.exists() && mBitmapFile.canRead()) {
            return true;
        }
        return false;
    }

    private void shareViaEmail() {
        FlurryAgent.logEvent("share type: email");
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        String subject = String.format("Check out \"%s\" on Numerous", mMetric.label);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String body;
        // A non-blank description is added after the label with an em dash. The link ends with the
        // metric's base-36 id in both forms of the body.
        if (!TextUtil.isBlank(mMetric.description)) {
            body = String.format("Here's an interesting number on Numerous:\n\n%s \u2014 %s\nhttp://n.tordalor.com/m/%s", mMetric.label, mMetric.description, mMetric.toBase36());
        } else {
            body = String.format("Here's an interesting number on Numerous:\n\n%s\n\nhttp://n.tordalor.com/m/%s", mMetric.label, mMetric.toBase36());
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (hasPhotoAttachment()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mBitmapFile));
        }
        startActivity(Intent.createChooser(intent, "Share via Email"));
        dismiss();
    }

    private void shareViaSms() {
        FlurryAgent.logEvent("share type: sms");
        Intent intent;
        // With a readable image, a typed send carries the image as a stream. Without one, SENDTO
        // with an mmsto: URI targets messaging apps.
        if (hasPhotoAttachment()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("sms_body", shareShortString(true));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mBitmapFile));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mmsto:"));
            intent.putExtra("sms_body", shareShortString(true));
        }
        // The dialog is dismissed only if some app can take the intent. Otherwise it stays open
        // and a toast explains why.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Share via SMS"));
            dismiss();
        } else {
            Toast.makeText(getActivity(), "Could not find a suitable messaging app!", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareViaFacebook() {
        // The Facebook text leaves out the link, while the Twitter text below includes it. Both
        // events carry mBitmapFile without checking hasPhotoAttachment.
        BusProvider.getInstance().post(new ShareMetricFacebook(mMetric, shareShortString(false), mBitmapFile));
    }

    private void shareTwitter() {
        BusProvider.getInstance().post(new ShareMetricTwitter(mMetric, shareShortString(true), mBitmapFile));
    }

    /**
     * Picks one of three sentences, then adds the optional link and a fixed handle suffix. Date
     * metrics read "<timer> since|until <label>". Metrics with a value read "<label> is now
     * <formatted><units>". For example, "Steps", "1,200" and "steps" give "Steps is now 1,200
     * steps". Metrics with no value read "Check out <label>".
     */
    private String shareShortString(boolean includeUrlInMessage) {
        StringBuilder buf = new StringBuilder();
        String unitsString = mMetric.unitStringForDisplay();
        if (!TextUtil.isBlank(unitsString)) {
            // A leading space is added only when units exist, so a metric without units has no
            // trailing space after the number.
            unitsString = String.format(" %s", unitsString);
        }
        if (mMetric.metricValue.valueType == MetricValue.ValueType.DATE) {
            // The stored value is in seconds, so it is multiplied by 1000 before DateTime reads it
            // as milliseconds.
            DateTime referenceDate = new DateTime(mMetric.value.longValue() * 1000L); // converting from seconds to ms
            DateTime today = DateTime.now();
            String tense = "until";
            // "since" is used only for past dates. A date equal to now or later reads "until".
            if (referenceDate.getMillis() < today.getMillis()) {
                tense = "since";
            }
            String formatted = MetricValue.timerStringForDate(referenceDate, MetricValue.TimerFormat.SHORT);
            buf.append(String.format("%s %s %s", formatted, tense, mMetric.label));
        } else if (mMetric.value != null) {
            Map<String, String> formattingOptions = new HashMap<String, String>();
            // The metric's own currency symbol is passed as a formatting option only when it is
            // set.
            if (!TextUtil.isBlank(mMetric.currencySymbol)) {
                formattingOptions.put("customCurrencySymbol", mMetric.currencySymbol);
            }
            String formatted = MetricValue.formattedStringForValue(mMetric.value, mMetric.metricValue.valueType, formattingOptions);
            buf.append(String.format("%s is now %s%s", mMetric.label, formatted, unitsString));
        } else {
            buf.append(String.format("Check out %s", mMetric.label));
        }
        if (includeUrlInMessage) {
            buf.append(String.format(" http://n.tordalor.com/m/%s", mMetric.toBase36()));
        }
        buf.append(" via @TordaLor");
        return buf.toString();
    }
}
