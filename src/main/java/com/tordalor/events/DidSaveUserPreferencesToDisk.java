package com.tordalor.events;

/**
 * A event fired when the current user's preferences have been saved to disk.
 */
public class DidSaveUserPreferencesToDisk {
}
