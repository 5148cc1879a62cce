/*
 * Value type for a route: an ordered list of route points plus a color int, with value equality
 * over both fields. The point list is kept as given. getStops projects it to the stops in the same
 * order.
 */
package com.cyvotix.buslocation.a;

import app.collections.CollectionHelpersKt;
import kotlin.jvm.internal.Intrinsics;

import com.cyvotix.buslocation.response.BusStop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RouteLine {
    private final List<RoutePoint> points;
    private final int color;

    /**
     * Returns a new list on each call; RouteTracker uses positions in it as indices into the point
     * list.
     */
    public final List<BusStop> getStops() {
        Iterable<RoutePoint> points = this.points;
        List<BusStop> stops = new ArrayList<>(CollectionHelpersKt.sizeOrDefault(points, 10));
        Iterator<RoutePoint> iterator = points.iterator();

        while (iterator.hasNext()) {
            RoutePoint it = iterator.next();
            BusStop busStop = it.getBusStop();
            stops.add(busStop);
        }

        return stops;
    }

    public final List<RoutePoint> getPoints() {
        return this.points;
    }

    public final int getColor() {
        return this.color;
    }

    public RouteLine(List<RoutePoint> points, int color) {
        Intrinsics.checkParameterIsNotNull(points, "points");
        this.points = points;
        this.color = color;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RouteLine) {
                RouteLine line = (RouteLine) other;
                // Lists compare element by element, so point order matters for equality.
                if (Intrinsics.areEqual(this.points, line.points)) {
                    if (this.color == line.color) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        List<RoutePoint> points = this.points;
        // points is never null after the constructor check. The formula is 31 * points hash +
        // color, matching the fields that equals compares.
        return (points != null ? points.hashCode() : 0) * 31 + color;
    }

    @Override
    public String toString() {
        return "Line(points=" + this.points + ", color=" + this.color + ")";
    }
}
