/*
 * Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), replacing
 * Twitter Kit for Fabric: show() hands the text and image to an ACTION_SEND chooser.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context mContext;
        private String mText;
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        /**
         * Opens a general share chooser, where Twitter Kit opens the Twitter app's composer or,
         * without that app, a tweet web page.
         */
        public void show() {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_TEXT, mText);
            if (mImageUri != null) {
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, mImageUri);
            } else {
                send.setType("text/plain");
            }
            Intent chooser = Intent.createChooser(send, null);
            if (!(mContext instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(chooser);
        }
    }
}
