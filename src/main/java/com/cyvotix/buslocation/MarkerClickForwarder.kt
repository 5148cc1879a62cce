/*
 * Forwards each marker click to an optional listener and returns true, which suppresses the map's
 * default click handling.
 */
package com.cyvotix.buslocation

import com.google.android.gms.maps.model.Marker

internal class MarkerClickForwarder(private val listener: BusLocationMapFragment.MarkerSelectionListener?) : com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
	override fun onMarkerClick(marker: Marker): Boolean {
		listener?.onMarkerSelected(marker)
		return true
	}
}
