/*
 * Takes the email, SMS, Twitter and Facebook buttons from the inflated layout by id and stores
 * each one, cast to Button, in the share dialog's fields. Each lookup is required, so a missing id
 * fails right away. The reset method sets all four fields back to null.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricSharePrompt$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.MetricSharePrompt target, Object source) {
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

  public static void reset(com.tordalor.fragments.MetricSharePrompt target) {
    target.mEmail = null;
    target.mSms = null;
    target.mTwitter = null;
    target.mFacebook = null;
  }
}
