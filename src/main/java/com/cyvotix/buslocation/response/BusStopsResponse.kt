package com.cyvotix.buslocation.response

/**
 * Bundles the bus stop list and route list from one response.
 */
data class BusStopsResponse(val busstops: List<BusStop>, val routes: List<Route>)
