/*
 * Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), replacing
 * play-services-gcm: register hands back a registration token for this install (a random id made
 * once and kept in the app's preferences); getMessageType reads a received intent's
 * "message_type" extra, "gcm" (a plain message) when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "gcm_registration";
    private static final String KEY_TOKEN = "registration_id";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
    }
}
