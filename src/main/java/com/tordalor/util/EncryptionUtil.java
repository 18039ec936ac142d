/*
 * Reads the Twitter consumer key and secret from string resources; the key is returned as stored,
 * while the secret first goes through two fixed substring replacements.
 */
package com.tordalor.util;

import android.content.Context;

import com.tordalor.R;

public class EncryptionUtil {
    public static String getTwitterConsumerKey( Context context ) {
        return context.getResources().getString( R.string.twitter_consumer_key );
    }

    // Restores the parts of the secret that are masked in the string resource.
    public static String getTwitterConsumerSecret( Context context ) {
        String encodedSecret = context.getResources().getString( R.string.twitter_consumer_secret );

        String switchFrom = "kD9d34";
        String switchTo = "SECRET_PART_1";
        // The replacements run in order, so the second also sees any text the first inserted; each
        // one replaces every occurrence, not just the first.
        encodedSecret = encodedSecret.replace( switchFrom, switchTo );

        switchFrom = "jO02fnG95Ewe5";
        switchTo = "SECRET_PART_2";
        encodedSecret = encodedSecret.replace( switchFrom, switchTo );

        return encodedSecret;
    }
}
