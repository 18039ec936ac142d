/*
 * Dialog fragment that lets the user share a Channel. Email and SMS are handled here by launching
 * Android intents. Facebook and Twitter are handed off by posting ShareChannelFacebook or
 * ShareChannelTwitter on the bus from BusProvider. newInstance puts the channel into the arguments
 * Bundle. onCreateView reads it back, injects the four buttons and wires click listeners. Each
 * share path builds its message through shareShortString, which combines the channel label with
 * its web link.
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
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.BusProvider;
import com.tordalor.events.ShareChannelFacebook;
import com.tordalor.events.ShareChannelTwitter;

public class ChannelSharePrompt extends BaseDialogFragment {
    private static final String TAG = "ChannelSharePrompt";
    private static final String SOCIAL_NETWORK_TAG = "social";

    /**
     * These fields are filled by ButterKnife.inject in onCreateView and are null before that call.
     */
    @InjectView(R.id.email) Button mEmail;
    @InjectView(R.id.sms) Button mSms;
    @InjectView(R.id.twitter) Button mTwitter;
    @InjectView(R.id.facebook) Button mFacebook;
    private Channel mChannel;

    private boolean mFacebookActive = false;
    private boolean mTwitterActive = false;

    /**
     * The channel goes into the arguments Bundle as a Parcelable under the key "channel", which
     * onCreateView expects.
     */
    public static ChannelSharePrompt newInstance(Channel channel) {
        ChannelSharePrompt fragment = new ChannelSharePrompt();
        final Bundle args = new Bundle();
        args.putParcelable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_prompt_for_channel_share, container);
        getDialog().setTitle("Share Channel");
        // Injection must happen before any button is touched below, otherwise the button fields
        // are still null.
        ButterKnife.inject(this, view);

        // The "channel" key is only written by newInstance; a fragment built any other way
        // dismisses itself here.
        if (getArguments().containsKey("channel")) {
            mChannel = getArguments().getParcelable("channel");
        } else {
            Log.i(TAG, "Missing channel to share");
            dismiss();
        }


        final ServerUser user = Settings.getUser();
        // The social buttons are shown and wired only for services listed in the current user's
        // linkedSocialAccounts. If the user or the list is null, those buttons keep whatever
        // visibility the layout gives them.
        final boolean hasSocialAccounts = user != null && user.linkedSocialAccounts != null;

        if (hasSocialAccounts) {
            mFacebookActive = user.linkedSocialAccounts.contains("facebook");
            mTwitterActive = user.linkedSocialAccounts.contains("twitter");

            if (mFacebookActive) {
                mFacebook.setVisibility(View.VISIBLE);
                mFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareViaFacebook();
                    }
                });
            }

            if (mTwitterActive) {
                mTwitter.setVisibility(View.VISIBLE);
                mTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareTwitter();
                    }
                });
            }
        }

        // Email and SMS are wired unconditionally, whatever social accounts the user has.
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareViaEmail();
            }
        });

        mSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareViaSms();
            }
        });

        return view;
    }

    /**
     * The "message/rfc822" type narrows the chooser to mail apps. The body includes the link but
     * not the via handle, and the dialog closes as soon as the chooser starts.
     */
    private void shareViaEmail() {
        FlurryAgent.logEvent("share type: email");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("message/rfc822");
        String subject = String.format("Check out \"%s\" on Numerous", mChannel.label);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareShortString(true, false));
        startActivity(Intent.createChooser(shareIntent, "Share via Email"));
        dismiss();
    }

    private String channelUrl() {
        return mChannel.webLinkURL();
    }


    /**
     * The "mmsto:" data with an "sms_body" extra targets messaging apps. resolveActivity checks
     * that some app can handle the intent before it is started. If none can, the user gets a toast
     * and the dialog stays open.
     */
    private void shareViaSms() {
        FlurryAgent.logEvent("share type: sms");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("mmsto:"));
        smsIntent.putExtra("sms_body", shareShortString(true, false));
        if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(smsIntent, "Share via SMS"));
            dismiss();
        } else {
            Toast.makeText(getActivity(), "Could not find a messaging app!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Facebook gets the text without the link and the link as a separate field. The dialog is not
     * dismissed here.
     */
    private void shareViaFacebook() {
        BusProvider.getInstance().post(new ShareChannelFacebook(mChannel, shareShortString(false, false), channelUrl()));
    }

    /**
     * Twitter gets the text with both the link and the via handle appended, and the dialog stays
     * open.
     */
    private void shareTwitter() {
        BusProvider.getInstance().post(new ShareChannelTwitter(mChannel, shareShortString(true, true)));
    }

    /**
     * Builds a fixed sentence around mChannel.label. When includeUrl is set it appends a space and
     * the web link, and when includeVia is set it appends the via handle. Email and SMS use (true,
     * false), Facebook uses (false, false) and Twitter uses (true, true).
     */
    private String shareShortString(boolean includeUrl, boolean includeVia) {
        final StringBuilder buf  = new StringBuilder();
        buf.append(String.format("Check out the %s channel on Numerous!", mChannel.label));
        if (includeUrl) {
            buf.append(" ").append(channelUrl());
        }
        if (includeVia)
            buf.append(" via @TordaLor");
        return buf.toString();
    }

}
