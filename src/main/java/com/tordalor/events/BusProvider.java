/*
 * Hands out one shared Otto bus, built once when the class loads and returned by every getInstance
 * call.
 */
package com.tordalor.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    /**
     * ThreadEnforcer.ANY lets Otto accept register and post calls from any thread.
     */
    private static final Bus BUS = new NumerousBus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {}
}
