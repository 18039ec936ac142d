/*
 * Value object that gives a channel button's background as a bundled drawable id or a photo URL,
 * and compares instances by both fields.
 */
package com.tordalor.ui;

// Describes where we're getting the background for the channel browser button.

public class ChannelMediaSource {

    /**
     * -1 stands for no drawable; when the channel avatar is loaded, the photo URL is read only
     * while this is -1.
     */
    public int drawableResourceId = -1;
    public String photoURL = null;

    public boolean equals( Object other ) {
        if ( ! ( other instanceof ChannelMediaSource ) ) {
            return false;
        }
        if ( other == this ) {
            return true;
        }
        ChannelMediaSource rhs = (ChannelMediaSource) other;
        if ( ( drawableResourceId == rhs.drawableResourceId ) &&
                ( ( photoURL == null ) ? ( rhs.photoURL == null ) : ( photoURL.equals( rhs.photoURL  ) ) ) ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Equal objects share the id and URL, so they get the same product; with no URL the hash is
     * just the id, e.g. id 5 and a null URL give 5.
     */
    public int hashCode() {
        int hash = drawableResourceId;
        if ( photoURL != null ) {
            hash *= photoURL.hashCode();
        }
        return hash;
    }
}
