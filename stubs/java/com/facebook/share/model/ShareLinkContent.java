/*
 * Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model), replacing the
 * Facebook Android SDK: a link with a title and a description, built with its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK's ShareLinkContent, which extends ShareContent and is Parcelable, this
 * stub stands alone and cannot be parcelled.
 */
public final class ShareLinkContent {
    private final String mContentTitle;
    private final String mContentDescription;
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mContentUrl = builder.mContentUrl;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static final class Builder {
        private String mContentTitle;
        private String mContentDescription;
        private Uri mContentUrl;

        public Builder setContentTitle(String title) {
            mContentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            mContentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mContentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
