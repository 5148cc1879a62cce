/*
 * Pairs a bus stop with the date the bus arrives there, with no setters, and with equality and
 * hashing that cover both fields and accept nulls.
 */
package com.cyvotix.buslocation;

import com.cyvotix.buslocation.response.BusStop;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class RoutePoint {
	private BusStop busStop;
	private Date arrivingDate;

	public RoutePoint(BusStop busStop, Date arrivingDate) {
		this.busStop = busStop;
		this.arrivingDate = arrivingDate;
	}

	public final BusStop getBusStop() {
		return this.busStop;
	}

	public final Date getArrivingDate() {
		return this.arrivingDate;
	}

	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if ((other instanceof RoutePoint)) {
				RoutePoint point = (RoutePoint) other;
				if ((Intrinsics.areEqual(this.busStop, point.busStop)) && (Intrinsics.areEqual(this.arrivingDate, point.arrivingDate))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		BusStop localBusStop = this.busStop;
		// The hash is 31 × stop hash + date hash, with null counting as 0; for example, a null
		// stop with a date hashing to 7 gives 7.
		int i = (localBusStop != null ? localBusStop.hashCode() : 0) * 31;
		Date localDate = this.arrivingDate;
		return i + (localDate != null ? localDate.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "RoutePoint(busStop=" + this.busStop + ", arrivingDate=" + this.arrivingDate + ")";
	}
}
