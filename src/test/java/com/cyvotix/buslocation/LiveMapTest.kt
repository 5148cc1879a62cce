/*
 * Tests use the shared stop and route data and change only the location reports, or they make
 * chosen paths fail once through the overridden dispatch. Each test then waits on the map or the
 * sheet with the support helpers before comparing stop ids, header texts or marker positions.
 * Expected bus positions are the stops' coordinates divided by 10^7.
 */
package com.cyvotix.buslocation

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.support.design.widget.FloatingActionButton
import com.google.android.gms.maps.model.LatLng
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** The map, the arrivals of a chosen stop, the nearest stop and the refresh button. */
@RunWith(RobolectricTestRunner::class)
class LiveMapTest : AppTestSupport() {
    /**
     * Midpoint of stops 90 and 2, (13.50925, 144.804), where bus R1 is expected to sit between
     * them.
     */
    private val busBetween90And2 = LatLng((13.5085 + 13.51) / 2, (144.803 + 144.805) / 2)

    /**
     * Volatile because the server thread reads and shrinks it while the test thread sets it.
     */
    @Volatile private var unavailable = emptySet<String>()
    private val tagRequests = AtomicInteger()

    /** Answers each path in [unavailable] once with 503 and no body. */
    override fun dispatch(request: RecordedRequest): MockResponse {
        // Counted before the failure check, so the failed request counts too.
        if (request.path == "/prod/api/tags") tagRequests.incrementAndGet()
        if (request.path !in unavailable) return super.dispatch(request)
        unavailable -= request.path
        return MockResponse().setResponseCode(503)
    }

    private fun buses(activity: MainActivity) = map(activity).markers.filter { it.title == "bus" }.map { it.position }

    private fun assertNear(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-9)
        assertEquals(expected.longitude, actual.longitude, 1e-9)
    }

    @Test
    fun mapShowsRealStopsRoutesAndBusesAndIgnoresStaleOrUnknownLocations() {
        // Adds a report ten minutes before the cut-off, one from unknown receiver R9 and one with
        // unknown tag T77. None of them may add a bus.
        locations = locations + listOf(location("R2", "T1", -600), location("R9", "T1", 600), location("R1", "T77", 600))
        val activity = launchLoaded()
        val map = map(activity)
        assertEquals(listOf("1", "2", "3", "4"), map.markers.map { it.title }.filter { it != "bus" }.sorted())
        assertEquals(listOf(R.color.colorRoute1, R.color.colorRoute2).map { activity.getColor(it) }.toSet(), map.polylines.map { it.color }.toSet())
        val buses = buses(activity).sortedBy { it.latitude }
        assertEquals(2, buses.size)
        // Sorted by latitude, R2 at stop 4 (13.501) comes before R1 at 13.50925.
        assertNear(LatLng(13.501, 144.796), buses[0])
        assertNear(busBetween90And2, buses[1])
    }

    @Test
    fun tappingAStopShowsEachRouteThatServesItWithItsBus() {
        val activity = launchLoaded()
        tapStop(activity, "1")
        // Sorting by the from id gives 4 then 90, since the strings compare by character, and
        // reversed puts 90 first.
        assertEquals(listOf(listOf("90", "1", activity.getString(R.string.minute, "0")), listOf("4", "1", activity.getString(R.string.minute, "0"))),
                headers(activity).sortedBy { it[0] }.reversed())
        assertEquals(setOf("90", "4"), routeViews(activity).map { it.bus.latestStop.id }.toSet())
    }

    @Test
    fun theLastStopOfARouteShowsItsArrival() {
        val activity = launchLoaded()
        tapStop(activity, "3")
        // Stop 3 is the last stop of R1 and the first of R2, so each bus gives a header ending in
        // 3.
        assertEquals(listOf("4" to "3", "90" to "3"), headers(activity).map { it[0] to it[1] }.sortedBy { it.first })
    }

    @Test
    fun aBusSeenOffItsLineIsLeftOutOfTheArrivals() {
        // Stop 4 is not on route R1, so R1 reported at T4 gives no header for stop 1.
        locations = listOf(location("R1", "T4", 600), location("R2", "T4", 600))
        val activity = launchLoaded()
        tapStop(activity, "1")
        assertEquals(listOf("4"), headers(activity).map { it[0] })
    }

    @Test
    fun failedTagAndStopFetchesAreTriedAgainAfterAPause() {
        unavailable = setOf("/prod/api/tags", "/prod/api/busstops")
        val activity = launch()
        // Two seconds after the failures only one tags request has been made, so tags are not
        // retried within that time.
        Thread.sleep(2000)
        assertEquals(1, tagRequests.get())
        waitUntil { buses(activity).size == 2 }
    }

    @Test
    fun theNearestRealStopToTheLastFixIsChosen() {
        acceptTerms()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix lies on stop 90, whose stop flag is false, so the header must end at stop 2
        // instead.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 13.5085; longitude = 144.803 }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val activity = launchLoaded()
        waitUntil { headers(activity).isNotEmpty() }
        assertEquals(listOf("90" to "2"), headers(activity).map { it[0] to it[1] })
    }

    @Test
    fun refreshFetchesLocationsAgainAndUpdatesMapAndSheet() {
        val activity = launchLoaded()
        tapStop(activity, "1")
        locations = listOf(location("R1", "T2", 600), location("R2", "T4", 600))
        activity.findViewById<FloatingActionButton>(R.id.fab).performClick()
        // Exact equality with stop 2's coordinates marks the refreshed R1 position.
        waitUntil { buses(activity).any { it == LatLng(13.51, 144.805) } }
        assertEquals(listOf("2", "4"), headers(activity).map { it[0] }.sorted())
    }
}
