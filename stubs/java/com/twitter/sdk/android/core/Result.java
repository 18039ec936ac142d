/*
 * Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core), replacing Twitter Kit for
 * Fabric: the value a Callback succeeds with.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
