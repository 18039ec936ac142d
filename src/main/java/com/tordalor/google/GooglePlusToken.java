/*
 * Plain holder for one token string, kept in a public mutable field.
 */
package com.tordalor.google;

public class GooglePlusToken {

    public String token;

    public GooglePlusToken(String token) {
        this.token = token;
    }
}
