/*
 * Follows a bus along a RouteLine by recording a visit each time setCurrentStop receives a stop.
 * The latest stop is the one from the visit left most recently. Next stop, next point and bearing
 * are derived from that stop's position in the line, wrapping from the last point to the first.
 * The constructor creates an empty visit list, which must exist before its own setCurrentStop call
 * records a first visit.
 */
package com.cyvotix.buslocation.a;

import app.collections.CollectionHelpersKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.cyvotix.buslocation.response.BusStop;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class RouteTracker {
    public static final Companion Companion = new Companion(null);

    private final RouteLine line;

    private BusStop currentStop;

    /**
     * Holds 1 when active and 0 otherwise; it is set and read only through setActive and isActive.
     */
    private int active;

    /**
     * Visits in order of arrival; recordVisit merges consecutive reports of the same stop into one
     * visit.
     */
    private List<Visit> visits;

    /**
     * One stay at a stop: arrived is fixed, and left moves forward while the same stop keeps being
     * reported.
     */
    public static final class Visit {
        private final BusStop place;
        private final Date arrived;
        private Date left;

        public final BusStop getPlace() {
            return this.place;
        }

        public final void setLeft(Date date) {
            Intrinsics.checkParameterIsNotNull(date, "date");
            this.left = date;
        }

        public final Date getArrived() {
            return this.arrived;
        }

        public final Date getLeft() {
            return this.left;
        }

        public Visit(BusStop place, Date arrived, Date left) {
            Intrinsics.checkParameterIsNotNull(place, "place");
            Intrinsics.checkParameterIsNotNull(arrived, "arrived");
            Intrinsics.checkParameterIsNotNull(left, "left");
            this.place = place;
            this.arrived = arrived;
            this.left = left;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Visit) {
                    Visit visit = (Visit) other;
                    // All three fields take part, and left changes through setLeft, so a visit's
                    // equality and hash code change after each extension.
                    if (Intrinsics.areEqual(this.place, visit.place) && Intrinsics.areEqual(this.arrived, visit.arrived) && Intrinsics.areEqual(this.left, visit.left)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            BusStop place = this.place;
            int result = (place != null ? place.hashCode() : 0) * 31;
            Date arrived = this.arrived;
            result = (result + (arrived != null ? arrived.hashCode() : 0)) * 31;
            Date left = this.left;
            return result + (left != null ? left.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Log(place=" + this.place + ", arrived=" + this.arrived + ", left=" + this.left + ")";
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defConstructorMarker) {
            this();
        }
    }

    // Extends the stay at the last visited stop, or starts a new visit at another stop.
    private final void recordVisit(BusStop location, Date arrivedTime) {
        // A new visit takes the current time for both arrived and left rather than arrivedTime.
        // Example: A, A, B, A reported at t0..t3 gives visits A(t0,t1), B(t2,t2), A(t3,t3).
        if (visits.isEmpty() || !Intrinsics.areEqual(CollectionHelpersKt.lastElement(visits).getPlace(), location)) {
            visits = CollectionHelpersKt.plusElement(this.visits, new Visit(location, new Date(), new Date()));
        } else {
            CollectionHelpersKt.lastElement(this.visits).setLeft(arrivedTime);
        }
    }

    // Stop of the visit that was left most recently.
    public final BusStop getLatestStop() {
        // Sorts the visits by left time and takes the last one; with no visits the result is null.
        // Example: if A was left at t1 and B at a later t2, the result is B.
        Visit latestVisit = CollectionHelpersKt.lastElementOrNull(CollectionHelpersKt.sortedWith(this.visits, new LeftTimeComparator()));
        return latestVisit != null ? latestVisit.getPlace() : null;
    }

    public final void setCurrentStop(BusStop stop) {
        this.currentStop = stop;
        // A null stop is stored but records no visit.
        if (stop != null) {
            this.recordVisit(stop, new Date());
        }

    }

    public final void setActive(boolean active) {
        this.active = active ? 1 : 0;
    }

    /**
     * Returns the angle in degrees from the latest stop to the next one. It is atan2 of the
     * latitude and longitude differences treated as flat coordinates, so 0 points toward
     * increasing longitude and 90 toward increasing latitude. Example: latest at (0, 0) and next
     * at latitude 1, longitude 1 gives 45.
     */
    public final double getBearing() {
        Iterable<RoutePoint> points = this.line.getPoints();
        List<BusStop> stops = new ArrayList<>(CollectionHelpersKt.sizeOrDefault(points, 10));
        Iterator<RoutePoint> iterator = points.iterator();

        while (iterator.hasNext()) {
            RoutePoint it = iterator.next();
            BusStop busStop = it.getBusStop();
            stops.add(busStop);
        }

        int latestStopIndex = CollectionHelpersKt.indexOfItem(stops, this.getLatestStop());
        // No visits, or a latest stop that is not on this line, gives a bearing of 0.
        if (latestStopIndex == -1) {
            return 0.0D;
        } else {
            // Wraps around: with 4 points, latest at index 3 gives next index 0.
            int nextStopIndex = (latestStopIndex + 1) % this.line.getPoints().size();
            BusStop nextStop = this.line.getPoints().get(nextStopIndex).getBusStop();
            double nextLongitude = nextStop.getLongitude();
            double nextLatitude = nextStop.getLatitude();
            BusStop latestStop = this.getLatestStop();
            double radian;
            if (latestStop != null) {
                double latestLongitude = latestStop.getLongitude();
                BusStop latestStopAgain = this.getLatestStop();
                if (latestStopAgain != null) {
                    radian = Math.atan2(nextLatitude - latestStopAgain.getLatitude(), nextLongitude - latestLongitude);
                    return Math.toDegrees(radian);
                }
            }

            radian = 0.0D;
            return Math.toDegrees(radian);
        }
    }

    /**
     * Works from a stop given by the caller rather than from the recorded visits, and returns the
     * whole point so its transit time is available; a stop not on the line gives null.
     */
    public final RoutePoint getNextPoint(BusStop latestStop) {
        Iterable<RoutePoint> points = line.getPoints();
        List<BusStop> stops = new ArrayList<>(CollectionHelpersKt.sizeOrDefault(points, 10));

        for (RoutePoint point : points) {
            stops.add(point.getBusStop());
        }

        int latestStopIndex = CollectionHelpersKt.indexOfItem(stops, latestStop);
        if (latestStopIndex == -1) {
            return null;
        } else {
            int nextStopIndex = (latestStopIndex + 1) % line.getPoints().size();
            return line.getPoints().get(nextStopIndex);
        }
    }

    public final boolean isActive() {
        return this.active == 1;
    }

    public final Date getArrivalTime() {
        // Walks backward from the newest visit to the most recent stay at the latest stop and
        // returns its arrival time; no visits gives null. Example: visits A(t0,t1), B(t2,t3),
        // A(t4,t4) give latest stop A and arrival t4.
        ListIterator<Visit> iterator = this.visits.listIterator(this.visits.size());

        Visit found = null;
        while (iterator.hasPrevious()) {
            Visit it = iterator.previous();
            if (Intrinsics.areEqual(it.getPlace(), this.getLatestStop())) {
                found = it;
                break;
            }
        }

        return found != null ? found.getArrived() : null;
    }

    public final BusStop getNextStop() {
        // Uses the same index lookup and wrap as getNextPoint, applied to getLatestStop, and
        // returns only the stop.
        int latestStopIndex = CollectionHelpersKt.indexOfItem(line.getStops(), getLatestStop());
        if (latestStopIndex == -1) {
            return null;
        } else {
            int nextStopIndex = (latestStopIndex + 1) % line.getPoints().size();
            return line.getPoints().get(nextStopIndex).getBusStop();
        }
    }

    public final RouteLine getLine() {
        return this.line;
    }

    public RouteTracker(BusStop currentStop, RouteLine line) {
        Intrinsics.checkParameterIsNotNull(line, "line");
        this.line = line;
        this.currentStop = currentStop;
        // Must be set before the setCurrentStop call below, which reads the list in recordVisit.
        this.visits = CollectionHelpersKt.emptyElementList();
        this.setCurrentStop(currentStop);
    }
}
