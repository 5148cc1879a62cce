package com.cyvotix.buslocation.a;

import kotlin.jvm.internal.Intrinsics;

import com.cyvotix.buslocation.response.BusStop;

/**
 * Pairs a bus stop with the minutes a bus takes from it to the next stop. Neither field can change
 * after construction.
 */
public final class RoutePoint {
    private final BusStop busStop;

    private final int transitTime;

    public final BusStop getBusStop() {
        return this.busStop;
    }

    public final int getTransitTime() {
        return transitTime;
    }

    public RoutePoint(BusStop busStop, int transitTime) {
        Intrinsics.checkParameterIsNotNull(busStop, "busStop");
        this.busStop = busStop;
        this.transitTime = transitTime;

    }
}
