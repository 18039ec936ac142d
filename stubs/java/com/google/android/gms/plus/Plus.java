/*
 * Stand-in for Google Play services' Plus (com.google.android.gms.plus), replacing
 * play-services-plus. The account name is the device's first Google account when one is visible to
 * the app, otherwise a fixed local name.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("plus");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        public static String getAccountName(GoogleApiClient client) {
            Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
            return (accounts.length > 0) ? accounts[0].name : "user@localhost";
        }
    }
}
