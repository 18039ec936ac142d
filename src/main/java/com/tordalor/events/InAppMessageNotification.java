/*
 * Holds a single message String; the constructor stores it unchanged.
 */
package com.tordalor.events;

public class InAppMessageNotification {

    public String message;

    public InAppMessageNotification(String message) {
        this.message = message;
    }
}
