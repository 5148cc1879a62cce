/*
 * Draws a RouteView into a Canvas that only collects drawText strings, then checks the minute
 * label of the route's single point.
 */
package com.cyvotix.buslocation

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import com.cyvotix.buslocation.response.BusStop
import com.cyvotix.buslocation.response.BusStopName
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RouteViewTest {
    @Test
    fun minutesLeftCountFromTheMomentOfDrawing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stop = BusStop("5", 0, 0, BusStopName("j", "e", "c", "t", "k"), true, "")
        // The arrival is 630,000 ms, ten and a half minutes, after now.
        val view = RouteView(activity).apply { route = ArrivalRoute(listOf(RoutePoint(stop, Date(System.currentTimeMillis() + 630000))), 0) }
        // as if the view had been built five minutes before this draw
        view.nowInLocale.add(Calendar.MINUTE, -5)
        val texts = mutableListOf<String>()
        // Overriding drawText records each label without rendering; other drawing calls go to the
        // plain Canvas.
        view.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        })
        // Counted from the shifted nowInLocale, more than 15 minutes would remain, so expecting 10
        // shows the time is taken at draw time. The collected list serves as the failure message.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.minute, "10")))
    }
}
