/*
 * Stand-in for ShinobiCharts' DateFrequency (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a tick spacing for DateTimeAxis, a count of a date unit.
 */
package com.shinobicontrols.charts;

public class DateFrequency {
    public enum Denomination {
        DAYS
    }

    Denomination denomination = Denomination.DAYS;
    int quantity = 1;

    public void setDenomination(Denomination denomination) {
        this.denomination = denomination;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
