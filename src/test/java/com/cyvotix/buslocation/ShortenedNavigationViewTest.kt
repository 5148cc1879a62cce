/*
 * Robolectric tests for ShortenedNavigationView: each case builds one through header with a
 * three-stop ArrivalRoute of a given colour, reads its two stop labels through findCachedView, and
 * checks their text and the resource each label's background drawable was made from. The label
 * texts are the first constructor value of the first and last stop, and the background is picked
 * by route colour, with hub_buckground when the colour matches none.
 */
package com.cyvotix.buslocation

import android.widget.TextView
import com.cyvotix.buslocation.response.BusStop
import com.cyvotix.buslocation.response.BusStopName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ShortenedNavigationViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private val names = BusStopName("j", "e", "c", "t", "k")
    /**
     * Three stops at the same place; the middle one, 6, must show on neither label.
     */
    private val points = listOf("5", "6", "7").map { RoutePoint(BusStop(it, 0, 0, names, true, ""), Date()) }

    private fun header(color: Int) = ShortenedNavigationView(context).apply { route = ArrivalRoute(points, color) }
    private fun ShortenedNavigationView.label(id: Int) = findCachedView(id) as TextView
    /**
     * Null when the label has no background, so the assertions then fail rather than throw.
     */
    private fun TextView.backgroundRes() = background?.let { shadowOf(it).createdFromResId }

    @Test
    fun labelsShowTheFirstAndLastStopOnTheRouteColoursBackground() {
        val view = header(context.getColor(R.color.colorRoute2))
        assertEquals("5", view.label(ResourceIds.ViewIds.fromBusStopView).text)
        assertEquals("7", view.label(ResourceIds.ViewIds.toBusStopView).text)
        assertEquals(R.drawable.bus_stop_background2, view.label(ResourceIds.ViewIds.fromBusStopView).backgroundRes())
        assertEquals(R.drawable.bus_stop_background2, view.label(ResourceIds.ViewIds.toBusStopView).backgroundRes())
        assertEquals(R.drawable.bus_stop_background1, header(context.getColor(R.color.colorRoute1)).label(ResourceIds.ViewIds.toBusStopView).backgroundRes())
    }

    @Test
    fun anUnknownColourGetsTheFallbackOnBothStops() {
        val view = header(0xFF00FF00.toInt())
        assertEquals(R.drawable.hub_buckground, view.label(ResourceIds.ViewIds.toBusStopView).backgroundRes())
        assertEquals(R.drawable.hub_buckground, view.label(ResourceIds.ViewIds.fromBusStopView).backgroundRes())
    }
}
