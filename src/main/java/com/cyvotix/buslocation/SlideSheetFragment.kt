/*
 * Builds the bottom sheet that lists arrival routes. updateRoutes clears earlier entries, then
 * adds for each route a compact header entry showing minutes to its first stop, plus a full
 * RouteView when some bus tracker's latest stop lies on the route. It sums those views' heights
 * and sizes the sheet to at least the visible window height. A slide callback fades between the
 * two headers and shifts the floating button, and a window-focus listener resets the size.
 * findCachedView memoizes view lookups until onDestroyView clears them.
 */
package com.cyvotix.buslocation

import android.app.Fragment
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvotix.buslocation.ResourceIds.ViewIds
import com.cyvotix.buslocation.a.RouteTracker

import java.util.Date

import kotlin.math.max

class SlideSheetFragment : Fragment() {
    /**
     * Created lazily by findCachedView; maps a view id to its found view.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var focusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null

    private fun removeNavigationViews() {
        with(this.view.findViewById<LinearLayout>(ViewIds.bottom_sheet_layout)) {
            // Holds each found view so the loop condition can both test and remove it.
            var view: RouteView? = null
            // Keep removing tagged route views until none is left
            while ({ view = findViewWithTag("Navigation"); view }() != null) {
                this.removeView(view)
            }
        }
    }

    private fun clearShortenedHeader() {
        this.view.findViewById<LinearLayout>(ViewIds.shortend_schedule_header).removeAllViews()
    }

    private inline val window_top: Int
        get() = {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            rect
        }().top

    private inline val display_height: Int
        get() = {
            val point = Point()
            activity.windowManager.defaultDisplay.getSize(point)
            point
        }().y

    private inline val display_width: Int
        get() = {
            val point = Point()
            activity.windowManager.defaultDisplay.getSize(point)
            point
        }().x

    private fun set_sheet_size(width: Int, height: Int) {
        // A new ConstraintLayout.LayoutParams replaces the old one, so any margins or constraints
        // set before are lost.
        val sheet = findCachedView(ViewIds.bottom_sheet_layout) as LinearLayout?
        sheet?.layoutParams = ConstraintLayout.LayoutParams(width, height)
    }

    fun findCachedView(id: Int): View? {
        viewCache.let {
            if (it == null) {
                viewCache = HashMap()
            }
        }
        var view = viewCache!![id]

        // A null entry is looked up again on each call, so a view missing once can still be found
        // later.
        if (view == null) {
            // Before onCreateView, or after the view is destroyed, there is nothing to search, so
            // null is returned and nothing is cached.
            val root = this.view ?: return null
            view = root.findViewById(id)

            viewCache!![id] = view
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun updateRoutes(routes: List<ArrivalRoute>, buses: List<RouteTracker>) {
        // Old route views and header entries go first so repeated calls don't stack entries.
        removeNavigationViews()
        clearShortenedHeader()
        var total_height = 0
        var views: List<RouteView> = emptyList()

        val root_layout = this.view.findViewById<LinearLayout>(ViewIds.bottom_sheet_layout)

        for (route in routes) {
            val shortenedNavigationView = ShortenedNavigationView(activity as Context).apply { this.route = route }
            this.view.findViewById<LinearLayout>(ViewIds.shortend_schedule_header).addView(shortenedNavigationView)

            // The millisecond result is truncated to whole minutes, so 150000 ms shows as 2.
            val entry_view_minutes = difference(route.points.first().arrivingDate, Date()).time / 1000 / 60
            (shortenedNavigationView.findCachedView(ViewIds.await_for) as TextView).text = getString(R.string.minute, entry_view_minutes.toString())

            val route_view = RouteView(activity).apply {
                tag = "Navigation"
                this.route = route
            }

            // Only the first tracker whose latest stop is among the route's stops is used; a route
            // without one gets just a header entry.
            val relevant_tracker = buses.firstOrNull { bus -> route.points.map { it.busStop }.contains(bus.latestStop) }

            if (relevant_tracker != null) {
                route_view.bus = relevant_tracker

                root_layout.addView(route_view)
                route_view.invalidate()

                val routeMargins = route_view.layoutParams as ViewGroup.MarginLayoutParams
                // Each shown route adds its draw height plus its top and bottom margins.
                total_height += route_view.drawHeight + (routeMargins.topMargin + routeMargins.bottomMargin)

                views += route_view
            }
        }

        // The sheet is at least as tall as the visible window area
        total_height.let { x ->
            val top_padding = (findCachedView(ViewIds.bottom_sheet_layout) as LinearLayout).paddingTop

            // Height is max(content + top padding, display height − window top): with content 900,
            // padding 24, display 1920 and top 72, the sheet gets 1848.
            display_height.let { it - window_top }.let { max(x + top_padding, it) }
        }.let { req_height ->
            val width = (findCachedView(ViewIds.bottom_sheet_layout) as LinearLayout).width
            set_sheet_size(width, req_height)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        BottomSheetBehavior.from(activity.findViewById<NestedScrollView>(ViewIds.bottom_sheet)).setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            // Offset 0 shows only the compact header; offset 1 shows only the full header and
            // moves the button down 64 dp.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                (findCachedView(ViewIds.shortend_schedule_header) as LinearLayout).apply { alpha = 1 - slideOffset }
                (findCachedView(ViewIds.schedule_table_header) as LinearLayout).apply { alpha = slideOffset }
                (activity.findViewById<FloatingActionButton>(ViewIds.fab)).animate()
                        .translationY(slideOffset * DimensionUtils.dpToPx(64))
                        .setDuration(0)
                        .start()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.bottom_sheet_fragment, container, false)?.apply {
                focusListener = ViewTreeObserver.OnWindowFocusChangeListener {
                    // Any focus change resets the sheet to the full display width and visible
                    // height, replacing the size set by updateRoutes.
                    set_sheet_size(display_width, display_height - window_top)
                }
                viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
            }

    override fun onDestroyView() {
        // The window and the sheet outlive this view, so the listener and callback set on them go.
        view?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
        BottomSheetBehavior.from(activity.findViewById<NestedScrollView>(ViewIds.bottom_sheet)).setBottomSheetCallback(null)
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view is
        // created.
        clearViewCache()
    }
}
