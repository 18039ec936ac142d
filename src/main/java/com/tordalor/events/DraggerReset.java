package com.tordalor.events;

/**
 * Request that any Dragger in process stop what it's doing.
 */
public class DraggerReset {
}
