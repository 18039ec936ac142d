/*
 * Plain holder for a tile's title, background drawable resource id and numeric id, all public and
 * mutable.
 */
package com.tordalor.ui;

public class Tile {

    public String title;
    public int backgroundResourceId;
    public int id;

    public Tile( String title, int backgroundResourceId, int id ) {
        this.title = title;
        this.backgroundResourceId = backgroundResourceId;
        this.id = id;
    }
}
