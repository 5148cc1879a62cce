/*
 * Shows buses, stops and route lines on a Google map, reading its data from the host activity
 * through ModelContainer. onMapReady stores the map, sets padding, camera and style, installs the
 * click forwarder, and then calls setupCameraListener, which records the bearing and draws the
 * stop markers and routes. refreshMap clears the map and redraws stops, routes and bus markers.
 * busMarkers holds only the bus markers, so the camera listener can keep rotating them as the map
 * bearing changes. Drawing onto the map needs map to be set first.
 */
package com.cyvotix.buslocation

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.cyvotix.buslocation.a.RouteLine
import com.cyvotix.buslocation.a.RouteTracker
import com.cyvotix.buslocation.response.BusStop
import kotlin.concurrent.thread

class BusLocationMapFragment : com.google.android.gms.maps.SupportMapFragment(), com.google.android.gms.maps.OnMapReadyCallback {
	
	/**
	 * Null until onMapReady supplies the map.
	 */
	private var map: com.google.android.gms.maps.GoogleMap? = null
	private var mapReady = false
	private var markerCache: HashMap<Any, Any>? = null
	private var busMarkers: List<Marker> = listOf()
	private var bearing = 0f
	private var stopIcons: HashMap<BusStop, Bitmap> = hashMapOf()
	
	
	/**
	 * Each stop adds two vertices: its own position and the bus stop of the next entry in points.
	 * The modulo wraps the index, so with 3 points, stop index 2 links back to points[0] and
	 * closes the loop.
	 */
	private fun drawRoute(route: RouteLine) {
		var line = PolylineOptions().width(20f).color(ContextCompat.getColor(getContext()!!, route.color))
		route.stops.forEachIndexed { i, stop: BusStop ->
			line = line.add(
					LatLng(stop.latitude,
							stop.longitude),
					LatLng(route.points[(i + 1) % route.points.size].busStop.latitude,
							route.points[(i + 1) % route.points.size].busStop.longitude)
			)
		}
		map?.addPolyline(line)
	}
	
	private fun setupCameraListener() {
		// The listener needs a starting bearing to subtract from. Without a camera position,
		// nothing is installed and no stop markers are drawn.
		bearing = map?.cameraPosition?.bearing ?: return
		map?.setOnCameraMoveListener {
			val newBearing = map?.cameraPosition?.bearing ?: return@setOnCameraMoveListener
			// A camera turn is undone on every bus marker: going from bearing 10 to 30 gives a
			// diff of 20 and lowers each marker's rotation by 20. This matches the -(bus bearing +
			// camera bearing + 180) rotation used when the markers are created.
			val diff = newBearing - bearing
			if (diff != 0.0f) {
				busMarkers.forEach { marker ->
					marker.rotation -= diff
				}
			}
			bearing = newBearing
		}
		addStopMarkers()
	}
	
	private fun buildStopIcons(): HashMap<BusStop, Bitmap> {
		val icons = hashMapOf<BusStop, Bitmap>()
		// Without a context an empty map is returned; otherwise each stop from the host activity
		// is keyed to the bitmap of its stop icon.
		val context = context ?: return icons
		
		(activity as? ModelContainer)?.busStopsById?.entries?.forEach { (_, stop) ->
			val s = stop.toStopIcon(context)
			icons[stop] = s.bitmap
		}
		
		return icons
	}
	
	private fun addBusMarkers() {
		val map = map ?: return
		val activity = activity ?: return
		val icon = DrawableBitmapConverter.INSTANCE.loadBitmap(activity, R.drawable.bus_icon_side)
		val model = activity as? ModelContainer ?: return
		
		// The camera bearing at drawing time is folded into each marker's rotation: a bus bearing
		// of 90 with a camera bearing of 0 gives an angle of 270 and a rotation of -270.
		val bearing = map.cameraPosition.bearing
		// Inactive buses are placed exactly at their latest stop, and a bus with no latest stop
		// gets no marker.
		model.buses.values.filterNot { it.isActive }.forEach { bus ->
			val angle = bus.bearing + bearing + 180
			bus.latestStop?.let { stop ->
				val marker = map.addMarker(MarkerOptions()
						.position(LatLng(stop.latitude, stop.longitude))
						.zIndex(3f)
						.icon(BitmapDescriptorFactory.fromBitmap(icon))
						.rotation(-1f * angle.toFloat())
						.title("bus"))
				busMarkers += marker
			}
		}
		
		model.buses.values.filter { it.isActive }.forEach { bus ->
			Log.d("Math.PI", "${Math.PI}")
			bus.latestStop?.let { lastStop ->
				bus.nextStop?.let { nextStop ->
					// Active buses are drawn halfway between their last and next stop
					val x = (nextStop.longitude + lastStop.longitude) * 0.5
					val y = (nextStop.latitude + lastStop.latitude) * 0.5
					val angle = bus.bearing + bearing + 180
					
					val marker = map.addMarker(MarkerOptions().position(LatLng(y, x))
							.zIndex(3f)
							.icon(BitmapDescriptorFactory.fromBitmap(icon))
							.rotation(-1f * angle.toFloat())
							.title("bus"))
					busMarkers += marker
				}
			}
		}
	}
	
	private fun addStopMarkers() {
		// Only stops whose stop flag is set get markers, anchored at the icon's centre so the
		// image sits on the coordinate.
		if (activity !is ModelContainer) return
		val model = activity as ModelContainer
		
		model.busStopsById.values.filter { stop -> stop.stop }.forEach { stop ->
			val context = context
			// This return leaves addStopMarkers entirely, not just the current stop, so the
			// remaining stops and all routes go undrawn.
			if (context == null) {
				return
			} else {
				val bitmap = stop.toBMP(context)
				val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
				map?.addMarker(MarkerOptions()
						.position(LatLng(stop.latitude, stop.longitude))
						.icon(descriptor)
						.title(stop.id)
						.anchor(0.5f, 0.5f)
						.zIndex(0f)
				)
			}
		}
		
		// Route polylines are drawn per bus, from each tracker's line, after the stop markers.
		model.buses.values.forEach { bus: RouteTracker ->
			drawRoute(bus.line)
		}
	}
	
	private fun clearMarkers() {
		// GoogleMap.clear removes polylines as well as markers, so the routes must be redrawn.
		// busMarkers is reset because its markers are no longer on the map.
		map?.clear()
		busMarkers = listOf()
	}
	
	fun isMapReady() = mapReady
	
	fun refreshMap() {
		// Clearing first avoids duplicates, and addStopMarkers also redraws the routes that the
		// clear removed.
		clearMarkers()
		addStopMarkers()
		addBusMarkers()
	}
	
	fun clearCache() {
		markerCache?.clear()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Stop icons are rendered off the main thread
		thread {
			stopIcons = buildStopIcons()
		}
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		clearCache()
	}
	
	override fun onMapReady(googleMap: com.google.android.gms.maps.GoogleMap?) {
		mapReady = true
		// map must be assigned before setupCameraListener runs, since that method reads it.
		map = googleMap
		// Bottom padding of header_height keeps the map's controls and camera centre clear of that
		// strip.
		map?.setPadding(0, 0, 0, resources.getDimension(R.dimen.header_height).toInt())
		val home = LatLng(13.506889, 144.800993)
		map?.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(home, 14.3f))
		map?.mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL
		map?.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(activity as Context?, R.raw.map_style))
		// If the activity does not implement MarkerSelectionListener, clicks are still consumed
		// but reach no one.
		map?.setOnMarkerClickListener(MarkerClickForwarder(activity as? MarkerSelectionListener))
		setupCameraListener()
	}
	
	/**
	 * The host activity must implement this for stops, routes or buses to be drawn; both maps are
	 * keyed by string ids.
	 */
	interface ModelContainer {
		val busStopsById: HashMap<String, BusStop>
		val buses: HashMap<String, RouteTracker>
	}
	
	interface MarkerSelectionListener {
		fun onMarkerSelected(marker: Marker)
	}
}
