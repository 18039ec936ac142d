/*
 * Stand-in for Google Play services' Scope (com.google.android.gms.common.api), replacing
 * play-services-base: an OAuth scope given to GoogleApiClient.Builder.addScope.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
