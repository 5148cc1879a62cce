/*
 * Unit tests for RouteTracker on a three-stop RouteLine A, B, C with colour 7: how setCurrentStop
 * moves the latest stop and arrival time, how the next stop wraps from the end back to the start,
 * and which bearing it gives between stops. A stop that is not on the line yields null or a
 * bearing of 0.
 */
package com.cyvotix.buslocation.a

import com.cyvotix.buslocation.response.BusStop
import com.cyvotix.buslocation.response.BusStopName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RouteTrackerTest {
    private val names = BusStopName("j", "e", "c", "t", "k")
    private val a = BusStop("A", 0, 0, names, true, "")
    private val b = BusStop("B", 10000, 10000, names, true, "")
    private val c = BusStop("C", 20000, 0, names, true, "")
    private val elsewhere = BusStop("X", 5, 5, names, true, "")
    private val line = RouteLine(listOf(RoutePoint(a, 1), RoutePoint(b, 2), RoutePoint(c, 3)), 7)

    @Test
    fun latestStopIsTheLastLeftAndArrivalIsWhenItsLatestVisitBegan() {
        val tracker = RouteTracker(null, line)
        assertNull(tracker.latestStop)
        assertNull(tracker.arrivalTime)
        assertNull(tracker.nextStop)
        assertEquals(0.0, tracker.bearing, 0.0)

        tracker.setCurrentStop(a)
        val arrivedAtA = tracker.arrivalTime
        // The pause makes a fresh Date differ, so assertSame shows that a repeated stop keeps its
        // first arrival.
        Thread.sleep(5)
        tracker.setCurrentStop(a)
        assertSame(a, tracker.latestStop)
        assertSame(arrivedAtA, tracker.arrivalTime)

        tracker.setCurrentStop(b)
        assertSame(b, tracker.latestStop)
        Thread.sleep(5)
        tracker.setCurrentStop(a)
        assertSame(a, tracker.latestStop)
        assertTrue(tracker.arrivalTime!!.after(arrivedAtA))
    }

    @Test
    fun nextStopAndNextPointWrapAtTheEndOfTheLine() {
        val tracker = RouteTracker(c, line)
        assertSame(a, tracker.nextStop)
        assertSame(c, tracker.getNextPoint(b)!!.busStop)
        assertSame(a, tracker.getNextPoint(c)!!.busStop)
        assertNull(tracker.getNextPoint(elsewhere))
    }

    @Test
    fun bearingPointsFromTheLatestStopToTheNext() {
        // The expected 45 from A to B and 135 from B to C fix the tracker's angle convention for
        // these raw coordinates.
        assertEquals(45.0, RouteTracker(a, line).bearing, 1e-9)
        assertEquals(135.0, RouteTracker(b, line).bearing, 1e-9)
        assertEquals(0.0, RouteTracker(elsewhere, line).bearing, 0.0)
    }
}
