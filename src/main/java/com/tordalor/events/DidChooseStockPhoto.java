package com.tordalor.events;

/**
 * Event fired when a stock photo has been chosen.
 */
public class DidChooseStockPhoto {
    public String name;
    /**
     * Stores the chosen name as given; null is not rejected.
     */
    public DidChooseStockPhoto(String name) {
        this.name = name;
    }
}
