package com.tordalor.events;

/**
 * A class representing a failed check for a user.
 */
public class DidFailUserExists {
    /**
     * A string tag attached to this event. It can be any string the caller wishes.
     */
    public String kind;

    /**
     * Default constructor that takes the string tag attached to this event.
     * @param kind any string the caller wishes that describes this event.
     */
    public DidFailUserExists(String kind) {
        // The tag is stored unchanged so subscribers can tell which check failed.
        this.kind = kind;
    }
}
