/*
 * Event reporting, as one boolean, whether a network post succeeded.
 */
package com.tordalor.events;

public class DidPostOnNetwork {

    public boolean success;

    public DidPostOnNetwork(boolean success) {
        this.success = success;
    }

}
