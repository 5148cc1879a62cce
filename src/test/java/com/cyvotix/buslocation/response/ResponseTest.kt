/*
 * Tests the response types: Route.toLine, the scaling of BusStop coordinates and the choice of a
 * stop's name by default locale.
 */
package com.cyvotix.buslocation.response

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class ResponseTest {
    private val names = BusStopName("ja", "en", "zh-CN", "zh-TW", "ko")
    private val one = BusStop("1", 135068890, 1448009930, names, true, "")
    private val two = BusStop("2", -10, 20, names, false, "")

    @Test
    fun routeLineStopsAtTheFirstUnknownStopAndKeepsTransitTimesAndColour() {
        // Stop 9 is not in the map, so the line ends after stops 1 and 2 with times 3 and 4,
        // dropping the later, known stop 1.
        val line = Route("r", "R1", listOf("1", "2", "9", "1"), listOf(3, 4, 5, 6)).toLine(hashMapOf("1" to one, "2" to two), 42)
        assertEquals(listOf(one, two), line.stops)
        assertEquals(listOf(3, 4), line.points.map { it.transitTime })
        assertEquals(42, line.color)
    }

    @Test(expected = IllegalArgumentException::class)
    fun routeWithUnequalTransitTimesThrows() {
        Route("r", "R1", listOf("1", "2"), listOf(3)).toLine(hashMapOf("1" to one, "2" to two), 0)
    }

    @Test
    fun coordinatesAreScaledByTenMillion() {
        assertEquals(13.506889, one.latitude, 1e-9)
        assertEquals(144.800993, one.longitude, 1e-9)
        // Raw values are divided by ten million: 135068890 gives 13.506889 and -10 gives
        // -0.000001.
        assertEquals(-0.000001, two.latitude, 1e-12)
    }

    @Test
    fun namesFollowTheLocaleWithEnglishAsFallback() {
        val saved = Locale.getDefault()
        try {
            // Hong Kong Chinese takes the traditional name and bare Chinese the simplified one;
            // French, having none, falls back to English.
            val shown = listOf(Locale.JAPAN, Locale.KOREA, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale("zh", "HK"), Locale("zh"), Locale.FRANCE).map {
                Locale.setDefault(it)
                one.nameInLocale
            }
            assertEquals(listOf("ja", "ko", "zh-CN", "zh-TW", "zh-TW", "zh-CN", "en"), shown)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
