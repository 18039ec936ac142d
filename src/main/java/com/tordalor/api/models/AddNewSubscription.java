/*
 * A placeholder subscription entry with a fixed string form that reports cell type 1.
 */
package com.tordalor.api.models;

public class AddNewSubscription extends UserSubscription {

    @Override
    public String toString() {
        return "<AddNewSubscription>";
    }

    @Override
    public int cellType() {
        return 1;
    }

}
