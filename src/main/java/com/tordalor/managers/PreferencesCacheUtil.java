/*
 * Turns a ServerUser into JSON and back with the shared Gson, so its dates and metric values go
 * through the same adapters as the subscription cache.
 */
package com.tordalor.managers;

import com.google.gson.Gson;
import com.tordalor.api.models.ServerUser;

public class PreferencesCacheUtil {

    private static final String TAG = "PreferencesCacheUtil";

    static public String toJSON(ServerUser user) {
        Gson gson = NumerousGson.instance();
        return gson.toJson(user);
    }

    static public ServerUser fromJSON(String json) {
        //  rehydrate
        Gson gson = NumerousGson.instance();
        return gson.fromJson(json, ServerUser.class);
    }

}
