package com.cyvotix.buslocation.a;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkParameterIsNotNull(busStop, "busStop");
        this.busStop = busStop;
        this.index = index;

    }
}
