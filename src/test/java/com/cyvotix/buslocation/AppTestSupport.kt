/*
 * Acts as the mock server's dispatcher itself, so subclasses change answers by overriding dispatch
 * or by assigning locations. Before each test the server starts on a free local port and its base
 * URL goes into the system property. Afterwards the default time zone is restored and the server
 * is shut down. The other helpers launch the activity, drive the main looper and read back map
 * markers, sheet headers and views.
 */
package com.cyvotix.buslocation

import android.app.Application
import android.content.Context
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress
import java.util.Calendar
import java.util.TimeZone
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Starts the app as its host does, against a transit API on 127.0.0.1 that the buslocation.api
 * setting points at. Stops 1 to 4 are real, 90 is not; route R1 runs 1, 90, 2, 3 and route R2
 * runs 3, 4, 1. Bus R1 is between 90 and 2, bus R2 at 4.
 */
abstract class AppTestSupport : Dispatcher() {
    private val server = MockWebServer()
    /**
     * Volatile because dispatch reads it on the server's thread while tests assign it. Each
     * default report is 600 seconds after the cut-off.
     */
    @Volatile var locations = listOf("R1" to "T90", "R2" to "T4").map { location(it.first, it.second, 600) }
    private val savedZone = TimeZone.getDefault()
    val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Any other path gets 404. The locations body is joined with ", " on each request, so a
     * reassignment shows up at the next fetch.
     */
    override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
        "/prod/api/tags" -> MockResponse().setBody(TAGS)
        "/prod/api/busstops" -> MockResponse().setBody(BUS_STOPS)
        "/prod/api/locations" -> MockResponse().setBody("""{"location": [${locations.joinToString()}]}""")
        else -> MockResponse().setResponseCode(404)
    }

    @Before
    fun startServer() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The trailing slash of the server URL is dropped, leaving scheme, host and port.
        System.setProperty("buslocation.api", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun stopServer() {
        TimeZone.setDefault(savedZone)
        server.shutdown()
    }

    /** A location report at [secondsFromCutOff] from today's 3 o'clock cut-off in Guam. */
    fun location(receiver: String, tag: String, secondsFromCutOff: Long): String {
        // Only the hour is set, so the minutes and seconds of the current Guam time are kept, and
        // the date stays today even before that hour.
        val cutOff = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Guam")).apply { set(Calendar.HOUR_OF_DAY, 3) }
        // Epoch seconds: an offset of 600 lands ten minutes after the cut-off, and -600 lands ten
        // minutes before it.
        val time = cutOff.timeInMillis / 1000 + secondsFromCutOff
        return """{"receiver_unique_id": "$receiver", "time": $time, "tag_id": "$tag"}"""
    }

    fun acceptTerms() {
        context.getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit().putBoolean("isAcceptedTermsOfService", true).commit()
    }

    fun launchController(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun launch(): MainActivity = launchController().get()

    /** Launches and waits until the tracking thread's pass has put the located buses on the map. */
    fun launchLoaded(): MainActivity = launch().also { activity -> waitUntil { map(activity).markers.any { it.title == "bus" } } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(condition: () -> Boolean) {
        // Twenty-second deadline. The condition is checked after every idle, and the 50 ms sleep
        // gives background threads time between checks.
        val end = System.currentTimeMillis() + 20000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    fun map(activity: MainActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as BusLocationMapFragment).getMapAsync { map = it }
        // The map may be handed over through the looper, so idle runs the callback. map!! throws
        // if the map still has not arrived.
        idle()
        return map!!
    }

    fun tapStop(activity: MainActivity, id: String) {
        val map = map(activity)
        // first throws NoSuchElementException when no marker has that title.
        map.clickMarker(map.markers.first { it.title == id })
        idle()
    }

    fun selectDrawerItem(activity: MainActivity, id: Int) {
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** The (from, to, minutes) texts of the route headers in the bottom sheet. */
    fun headers(activity: MainActivity): List<List<String>> {
        val header = activity.findViewById<LinearLayout>(R.id.shortend_schedule_header)
        return (0 until header.childCount).map { i ->
            val view = header.getChildAt(i)
            // Each header row must contain all three views, or findViewById returns null and
            // reading text throws.
            listOf(R.id.fromBusStopView, R.id.toBusStopView, R.id.await_for).map { view.findViewById<TextView>(it).text.toString() }
        }
    }

    fun routeViews(activity: MainActivity): List<RouteView> {
        val sheet = activity.findViewById<LinearLayout>(R.id.bottom_sheet_layout)
        return (0 until sheet.childCount).map { sheet.getChildAt(it) }.filterIsInstance<RouteView>()
    }

    fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        // Depth-first, parent before children. The return inside forEach leaves find itself with
        // the first match.
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> find(root.getChildAt(i), type)?.let { return it } }
        return null
    }

    companion object {
        /**
         * Maps tag ids to stop ids through optional_text, so T90 stands for stop 90.
         */
        const val TAGS = """{"common_response": {"result_code": 0, "server_time": "t"}, "tags": [
            {"tag_id": "T1", "optional_text": "1"}, {"tag_id": "T2", "optional_text": "2"},
            {"tag_id": "T3", "optional_text": "3"}, {"tag_id": "T4", "optional_text": "4"},
            {"tag_id": "T90", "optional_text": "90"}]}"""
        /**
         * Stops default to stop true; only stop 90 is built with false.
         */
        private fun stop(id: String, lat: Int, lng: Int, stop: Boolean = true) =
            """{"id": "$id", "latitude": $lat, "longitude": $lng, "stop": $stop, "optional_text": "",
                "name": {"ja": "j$id", "en": "e$id", "zh-CN": "c$id", "zh-TW": "t$id", "ko": "k$id"}}"""
        /**
         * Each route's receiver_id matches a receiver_unique_id of the location reports, and its
         * transit_time list has one entry per stop of its route.
         */
        val BUS_STOPS = """{"busstops": [${stop("1", 135068890, 1448009930)}, ${stop("2", 135100000, 1448050000)},
            ${stop("3", 135030000, 1448060000)}, ${stop("4", 135010000, 1447960000)}, ${stop("90", 135085000, 1448030000, false)}],
            "routes": [{"name": "Route 1", "receiver_id": "R1", "route": ["1", "90", "2", "3"], "transit_time": [3, 2, 4, 5]},
            {"name": "Route 2", "receiver_id": "R2", "route": ["3", "4", "1"], "transit_time": [6, 5, 7]}]}"""
    }
}
