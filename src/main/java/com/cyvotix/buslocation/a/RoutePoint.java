package com.cyvotix.buslocation.a;

import b.d.b.f;

import com.cyvotix.buslocation.response.BusStop;

/**
 * Pairs a bus stop with an integer index. Neither field can change after construction.
 */
public final class RoutePoint {
    private final BusStop busStop;

    private final int index;

    public final BusStop getBusStop() {
        return this.busStop;
    }

    public final int getIndex() {
        return index;
    }

    public RoutePoint(BusStop busStop, int index) {
        f.b(busStop, "busStop");
        this.busStop = busStop;
        this.index = index;

    }
}
