/*
 * Pairs a route's stop ids with their transit times and turns them into a RouteLine of points.
 */
package com.cyvotix.buslocation.response

import com.cyvotix.buslocation.a.RouteLine
import com.cyvotix.buslocation.a.RoutePoint

import java.util.HashMap

data class Route(
    val name: String,
    val receiver_id: String,
    val route: List<String>,
    val transit_time: List<Int>
) {
  fun toLine(busStops: HashMap<String, BusStop>, color: Int): RouteLine {
    // Throws IllegalArgumentException when the two lists differ in length.
    require(route.size == transit_time.size)
    var points = listOf<RoutePoint>()

    // Stops at the first stop id that is not known in busStops
    for (i in route.indices) {
      val stop = busStops[route[i]] ?: break

      // Each point takes the transit time at the same index as its stop id, keeping route order.
      points = points + RoutePoint(stop, transit_time[i])
    }

    return RouteLine(points, color)
  }
}
