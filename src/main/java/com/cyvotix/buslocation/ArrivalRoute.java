/*
 * Holds an ordered list of route points and a color, and derives from the points the sub-list
 * whose bus stop is flagged as a stop. Value equality and hashing cover both fields.
 */
package com.cyvotix.buslocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ArrivalRoute {
	private List<RoutePoint> points;
	private int color;

	public ArrivalRoute(List<RoutePoint> points, int color) {
		this.points = points;
		this.color = color;
	}

	public final int getPointCount() {
		return this.points.size();
	}

	/**
	 * Builds a fresh list on each call. It keeps the points' order and includes only those whose
	 * BusStop getStop() is true, so it is empty when no point is flagged.
	 */
	public final List<RoutePoint> getStops() {
		List<RoutePoint> stops = new ArrayList<>();
		Iterator<RoutePoint> iterator = this.points.iterator();
		while (iterator.hasNext()) {
			RoutePoint point = iterator.next();

			if (point.getBusStop().getStop()) {
				stops.add(point);
			}
		}
		return stops;
	}

	public final List<RoutePoint> getPoints() {
		return this.points;
	}

	public int getColor() {
		return this.color;
	}

	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if ((other instanceof ArrivalRoute)) {
				ArrivalRoute route = (ArrivalRoute) other;
				if ((Intrinsics.areEqual(this.points, route.points)) && (this.color == route.color)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return (this.points != null ? this.points.hashCode() : 0) * 31 + this.color;
	}

	@Override
	public String toString() {
		return "Route(points=" + this.points + ", color=" + this.color + ")";
	}
}
