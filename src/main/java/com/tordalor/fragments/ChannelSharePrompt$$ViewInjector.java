package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tordalor.R;

/** An injector for ChannelSharePrompt**/
public class ChannelSharePrompt$$ViewInjector {

    /** Views injector for {@link ChannelSharePrompt}. This injects the
     * views specified in your XML layout file into the
     * fields specified in {@param target} using {@param source} as the view root.
     **/
    public static void inject(ButterKnife.Finder finder, final ChannelSharePrompt target, Object source) {
        // Each lookup is required, so a layout missing any of these ids fails here instead of
        // leaving a field null.
        View view;
        view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
        target.mEmail = (Button) view;

        view = finder.findRequiredView(source, R.id.sms, "field 'mSms'");
        target.mSms = (Button) view;

        view = finder.findRequiredView(source, R.id.twitter, "field 'mTwitter'");
        target.mTwitter = (Button) view;

        view = finder.findRequiredView(source, R.id.facebook, "field 'mFacebook'");
        target.mFacebook = (Button) view;

    }

    /**
     * Clears every injected button, so the fragment keeps no views after they are released.
     */
    public static void reset(ChannelSharePrompt target) {

        target.mEmail = null;
        target.mSms = null;
        target.mTwitter = null;
        target.mFacebook = null;
    }
}
