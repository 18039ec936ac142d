/*
 * Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget), replacing the Facebook
 * Android SDK. Facebook is not reached: show() hands the link, title and description to an
 * ACTION_SEND chooser and reports success to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Link content can always be shared through the send chooser. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        if (content.getContentDescription() != null) {
            text.append(content.getContentDescription());
        }
        if (content.getContentUrl() != null) {
            text.append(text.length() > 0 ? " " : "").append(content.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivity(Intent.createChooser(send, content.getContentTitle()));
        if (mCallback != null) {
            mCallback.onSuccess(new Sharer.Result(null));
        }
    }
}
