/*
 * Plain holder for a list item's icon resource, name, type code and text color.
 */
package com.tordalor.ui;

public class DrawerItem {

    public int icon;
    public String name;
    public int type;
    public int textColor;

    public DrawerItem( int icon, String name, int type, int textColor ) {
        this.icon = icon;
        this.name = name;
        this.type = type;
        this.textColor = textColor;
    }

    /**
     * This constructor sets the text color to opaque white.
     */
    public DrawerItem( int icon, String name, int type ) {
        this.icon = icon;
        this.name = name;
        this.type = type;
        this.textColor = android.graphics.Color.WHITE;
    }

}
