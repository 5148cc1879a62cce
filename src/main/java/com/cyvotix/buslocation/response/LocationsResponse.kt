package com.cyvotix.buslocation.response

/**
 * Wraps the list of location records read from the JSON field location.
 */
data class LocationsResponse(val location: List<Location>)
