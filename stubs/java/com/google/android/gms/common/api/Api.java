/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api), replacing
 * play-services-base: names an API given to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
