/*
 * Bundles an int type, the Adapter that was clicked and the position within that Adapter, all as
 * mutable public fields.
 */
package com.tordalor.events;

import android.widget.Adapter;

public class DiscoverItemClickEvent {
    public int type;
    public Adapter adapter;
    public int position;

    public DiscoverItemClickEvent(int type, Adapter adapter, int position) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }
}
