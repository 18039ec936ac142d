/*
 * Result event for a stock symbol search, holding the matching metric, the symbol searched for,
 * and any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidSearchStockSymbol extends BaseEvent {

    public Metric metric;
    public String symbol;

    public DidSearchStockSymbol(Metric metric, String symbol, NumerousError restError) {
        super(restError);
        this.metric = metric;
        this.symbol = symbol;
    }

}
