/*
 * Shows live bus positions and projected arrival times on a map. A worker thread fetches tags, bus
 * stops and routes through ApiClient, then builds three lookup tables: stops by id, stops by tag
 * id, and one RouteTracker per route keyed by receiver id. It then moves each bus to the stop of
 * its tag readings. A stop can be selected by the nearest GPS fix or by tapping a marker; each bus
 * is then projected forward along its line to that stop, and the routes go to the slide sheet. The
 * tables are filled on worker threads and read on the UI thread. Terms acceptance and
 * questionnaire state are kept in the "DataSave" preferences.
 */
package com.cyvotix.buslocation

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.cyvotix.buslocation.a.RouteTracker
import com.cyvotix.buslocation.response.BusStop
import com.cyvotix.buslocation.response.BusStopsResponse
import com.cyvotix.buslocation.response.Location
import com.cyvotix.buslocation.response.LocationsResponse
import com.cyvotix.buslocation.response.Tag
import com.cyvotix.buslocation.response.TagsResponse
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.concurrent.thread

/**
 * Serves as the map fragment's model through busStopsById and buses, and receives marker taps
 * through onMarkerSelected.
 */
class MainActivity : AppCompatActivity(),BusLocationMapFragment.ModelContainer,BusLocationMapFragment.MarkerSelectionListener {
    /**
     * Read only when getPreferences yields null; otherwise the stored preference decides.
     */
    private var termsAccepted = false
    private var termsDialog: AlertDialog? = null
    /**
     * The stop whose arrivals the slide sheet shows; refreshBusLocations recomputes arrivals for
     * it.
     */
    private var nearestBusStop: BusStop? = null

    private var mapFragment: BusLocationMapFragment? = null
    private var slideSheet: SlideSheetFragment? = null
    private var preferences: SharedPreferences? = null
    private var neverShowQuestionnaire = false
    private var firstLaunch = true
    /**
     * Maps a tag id to the stop whose id equals that tag's optional_text; filled by
     * mapTagsToStops.
     */
    private val busStopsByTagId = HashMap<String, BusStop>()

    override val busStopsById = HashMap<String, BusStop>()
    /**
     * Keyed by each route's receiver_id, which fetchLocations matches against
     * location.receiver_unique_id.
     */
    override val buses = HashMap<String, RouteTracker>()
    /**
     * The i-th route in the bus stops response takes the i-th color here.
     */
    private val routeColors = listOf(R.color.colorRoute1, R.color.colorRoute2)
    /**
     * Each route color has a matching stop background drawable, handed out through
     * getRouteDrawables.
     */
    private val routeDrawables = mapOf(R.color.colorRoute1 to R.drawable.bus_stop_background1, R.color.colorRoute2 to R.drawable.bus_stop_background2)

    private var bottomSheetLines = emptyList<ArrivalRoute>()

    private var tags = emptyList<Tag>()

    private var lastUpdated = Date()
    /**
     * Ten seconds; also used as the delay before the questionnaire appears.
     */
    private val refreshIntervalMs = 10 * 1000L

    private val timeZone = TimeZone.getTimeZone("Pacific/Guam")!!

    /**
     * Each of these four calendars keeps today's date and the current seconds at creation; only
     * the hour and minute are overwritten.
     */
    private val startTime = Calendar.getInstance(timeZone).apply { set(Calendar.HOUR_OF_DAY,17); set(Calendar.MINUTE, 30) }
    private val endTime = Calendar.getInstance(timeZone).apply { set(Calendar.HOUR_OF_DAY,19); set(Calendar.MINUTE, 0) }
    private val morningTime = Calendar.getInstance(timeZone).apply { set(Calendar.HOUR_OF_DAY,10); set(Calendar.MINUTE, 5) }
    private val nightTime = Calendar.getInstance(timeZone).apply { set(Calendar.HOUR_OF_DAY,22); set(Calendar.MINUTE, 45) }

    /**
     * Passed to requestPermissions to identify the location request.
     */
    private val locationRequestCode = 14280
    /**
     * Bound to the thread that builds the activity; runs the delayed questionnaire, and its
     * callbacks are cleared in onDestroy.
     */
    private val handler = Handler()

    /**
     * Marker taps arrive here; unlike findNearestStop, this path also stamps lastUpdated.
     */
    private fun selectStop(stop: BusStop) {
        nearestBusStop = stop
        updateBottomSheet(stop)
        lastUpdated = Date()
    }

    /**
     * A tag whose optional_text is not a known stop id is skipped, and any earlier entry for that
     * tag id stays as it was.
     */
    private fun mapTagsToStops(tags: List<Tag>) {
        tags.forEach {
            busStopsByTagId[it.tag_id] = busStopsById.getOrElse(it.optional_text, {return@forEach})
        }
    }

    /**
     * Sets the field at once, and the preference write is applied asynchronously.
     */
    private fun setNeverShowQuestionnaire(value: Boolean){
        neverShowQuestionnaire = value
        getPreferences()?.edit()?.let{
            it.putBoolean("isNeverShowQuestionnaire",value)
            it.apply()
        }
    }

    /**
     * Alpha runs from 0 to 255; onCreate passes 100.
     */
    private fun setActionBarAlpha(alpha: Int) {
        val alphaBackground = ColorDrawable()
        alphaBackground.setAlpha(alpha)
        supportActionBar?.setBackgroundDrawable(alphaBackground)
    }


    fun getBusStopsByTagId(): HashMap<String,BusStop> = busStopsByTagId

    /**
     * bottomSheetLines is replaced even when no bus reaches the stop, but an empty result leaves
     * the views untouched. Otherwise every child tagged "Navigation" is removed, and the new
     * routes go to the slide sheet with all trackers.
     */
    private fun updateBottomSheet(selectedStop: BusStop){
        val lines = computeArrivals(selectedStop)?:return
        bottomSheetLines = lines
        if(bottomSheetLines.isEmpty()) return
        val container = findViewById<LinearLayout>(R.id.bottom_sheet_layout)
        // findViewWithTag returns one view at a time, so the loop repeats until it returns null.
        while (true){
            val view = container.findViewWithTag<RouteView>("Navigation")?:break
            container.removeView(view)
        }
        slideSheet?.updateRoutes(bottomSheetLines,buses.values.toList())
    }

    fun getRouteDrawables(): Map<Int, Int> = routeDrawables

    private fun setFirstLaunch(value: Boolean){
        firstLaunch = value
        getPreferences()?.edit()?.let {
            it.putBoolean("isFirstLaunch",value)
            it.apply()
        }
    }

    fun getTimeZone() = timeZone

    /**
     * Each bus starts at its latest stop and arrival time and steps along its line until it
     * reaches the selected stop, which yields one ArrivalRoute. If the walk comes back to the
     * latest stop without reaching it, that bus adds nothing. Example: latest A at 10:00, selected
     * C, transit A=3 and B=2 gives A 10:00, B 10:03, C 10:05. A bus already at the selected stop
     * gives a single-point route.
     */
    private fun computeArrivals(selectedStop: BusStop) : List<ArrivalRoute>{
        var computedRoutes = emptyList<ArrivalRoute>()
        buses.forEach{
            val calendar = Calendar.getInstance(timeZone)
            calendar.time = it.value.getArrivalTime()?:return@forEach
            var currentStop = it.value.getLatestStop()?:return@forEach
            val trackedPoints = mutableListOf(RoutePoint(currentStop,calendar.time))
            // stops once the bus's latest stop has been reached a second time
            while (trackedPoints.count{ point -> point.getBusStop() == it.value.getLatestStop() } < 2){
                if(currentStop!=selectedStop) {
                    val nextStop = it.value.getNextPoint(currentStop)
                    // The current stop's transit time on the line is added as minutes; with an
                    // arrival of 10:00 and a transit time of 3, the next stop is projected at 10:03.
                    // A bus last seen at a stop off its own line adds no route.
                    val transitTime = it.value.getLine().getPoints().firstOrNull{ point -> point.getBusStop() == currentStop }?.getTransitTime()?:return@forEach
                    calendar.add(Calendar.MINUTE, transitTime)
                    // Projections in the past are clamped: a 9:58 projection at 10:00 becomes
                    // 10:00, and later stops count from now.
                    if(calendar.time.time < Date().time) calendar.time = Date()
                    nextStop?.getBusStop()?.let { stop ->
                        trackedPoints.add(RoutePoint(stop,calendar.time))
                        currentStop = stop
                    }

                }else{
                    // Turns the line's color resource into a color int for the route.
                    val nativeColor = ContextCompat.getColor(this,it.value.getLine().getColor())
                    val route = ArrivalRoute(trackedPoints.toList(),nativeColor)
                    computedRoutes += route
                    break
                }
            }

        }
        return computedRoutes
    }


    private fun setTermsAccepted(value: Boolean){
        termsAccepted = value
        getPreferences()?.edit()?.let {
            it.putBoolean("isAcceptedTermsOfService",value)
            it.apply()
        }
    }

    /**
     * When the field is null, the private "DataSave" preferences are opened on each call.
     */
    private fun getPreferences(): SharedPreferences? = preferences ?: getSharedPreferences("DataSave",Context.MODE_PRIVATE)


    private fun isNeverShowQuestionnaire(): Boolean = getPreferences()?.getBoolean("isNeverShowQuestionnaire",false) ?: neverShowQuestionnaire

    private fun hasAcceptedTerms(): Boolean = getPreferences()?.getBoolean("isAcceptedTermsOfService",false) ?: termsAccepted

    /**
     * The map refresh and arrival update are posted to the UI thread after fetchLocations returns.
     * If no stop is selected, only the map is redrawn.
     */
    private fun refreshBusLocations(){
        thread {
            fetchLocations()
            runOnUiThread {
                mapFragment?.refreshMap()
                Log.d("nonNullBusStop", "start")
                nearestBusStop?.let {
                    Log.d("nonNullBusStop", it.toString())
                    updateBottomSheet(it)
                    lastUpdated = Date()
                }
            }
        }
    }

    /**
     * Readings count only if taken after 03:00 today in Guam time, keeping the current minutes and
     * seconds (now 14:20:15 gives a cutoff of 03:20:15). location.time is in seconds, hence the
     * ×1000. A reading with an unknown bus or tag is skipped. Later readings in the list overwrite
     * earlier ones, and the bus is marked active only when the stop's stop flag is false.
     * Exceptions are printed and swallowed.
     */
    private fun fetchLocations(){
        try {
            ApiClient().fetchLocations { response: LocationsResponse ->
                Log.d("locations", response.toString())
                val calendar = Calendar.getInstance(getTimeZone())
                calendar.set(Calendar.HOUR_OF_DAY, 3)
                val startOperationDate = calendar.time
                Log.d("filtered locations", "${response.location.filter { it.time * 1000 > startOperationDate.time }}, ${startOperationDate.time}, ${calendar.time}")
                response.location.filter { it.time * 1000 > startOperationDate.time }.forEach { location: Location ->
                    val bus = buses[location.receiver_unique_id] ?: return@forEach
                    val stop = busStopsByTagId[location.tag_id] ?: return@forEach
                    bus.setCurrentStop(stop)
                    bus.setActive(!stop.stop)
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Runs once per call on a worker thread. First, tags are fetched until the list is non-empty.
     * Then stops and routes are fetched, tags are mapped, locations are fetched, and once the map
     * is ready the UI is refreshed before the loop breaks.
     */
    private fun startBusTracking(){
        thread {
            while(true){
                if(tags.isEmpty()){
                    try {
                        ApiClient().fetchTags { response: TagsResponse ->
                            Log.d("null pointer", response.toString())
                            response.common_response.result_code
                            tags = response.tags
                        }
                    } catch (e:NullPointerException){
                        Log.e("プロガードぬるぽ","")
                        e.printStackTrace()
                    }catch (e: Exception){
                        e.printStackTrace()
                        Thread.sleep(5000L)
                        continue
                    }
                    // Reached after a successful fetch or a NullPointerException, so the tag check
                    // runs again at once; a generic exception waits 5 s first.
                    continue
                }

                try {
                    ApiClient().fetchBusStops { response: BusStopsResponse ->
                        response.busstops.forEach { busStopsById.put(it.id, it) }
                        // Each tracker is rebuilt from the route, resolving its stops through
                        // busStopsById.
                        response.routes.forEachIndexed { i, route -> buses[route.receiver_id] = RouteTracker(null,route.toLine(busStopsById,routeColors[i])) }
                    }
                }catch (error: IllegalArgumentException){
                    error.printStackTrace()
                }catch (error: IllegalStateException){
                    error.printStackTrace()
                }catch (error:Exception){
                    error.printStackTrace()
                }
                // Without stops nothing can be placed, so a failed fetch is tried again after 5 s.
                if (busStopsById.isEmpty()) { Thread.sleep(5000L); continue }

                // Runs after fetchBusStops because tag-to-stop mapping reads busStopsById.
                mapTagsToStops(tags)
                fetchLocations()
                // Polls once a second; a null mapFragment also keeps the loop waiting.
                while (mapFragment?.isMapReady() != true){Thread.sleep(1000)}
                runOnUiThread {
                    mapFragment?.refreshMap()
                    // hasLocationPermission may open the permission prompt as a side effect.
                    if (hasAcceptedTerms() && hasLocationPermission()) {
                        findNearestStop()
                    }
                }

                break
            }
        }
    }

    /**
     * Returns true when the device zone matches R.string.timezone, so true means there is no
     * mismatch.
     */
    private fun checkTimezoneMismatch(): Boolean = TimeZone.getDefault().id == getString(R.string.timezone)

    /**
     * The button reads "close" once the terms are accepted and "accept" before that. Cancelling
     * before acceptance shows a toast and opens a fresh dialog. The terms page loads in a WebView
     * with a default WebViewClient, so pages open inside the view.
     */
    private fun createTermsDialog(): AlertDialog{
        val text = getString(if(hasAcceptedTerms()) R.string.close else R.string.accept)
        // the second positive button replaces the "close" one
        val dialog = AlertDialog.Builder(this, R.style.TermOfServiceDialogStyle)
                .setPositiveButton("close", EmptyClickListener)
                .setPositiveButton(text, {dialog, _ ->
                    dialog.dismiss()
                            // Checked before setTermsAccepted, so the nearest-stop and time zone
                            // steps run only on the first acceptance.
                            if(!hasAcceptedTerms() && hasLocationPermission()) {
                                findNearestStop()
                                checkTimezoneAlert()
                            }
                            setTermsAccepted(true)
                }).setOnCancelListener{
                    if(hasAcceptedTerms()) return@setOnCancelListener
                    Toast.makeText(this,getString(R.string.request_agreement),Toast.LENGTH_LONG).show()
                    showTermsDialog()
                }
                .create()
        val view = WebView(this)
        view.webViewClient = WebViewClient()
        view.loadUrl(getString(R.string.url_terms_of_service))
        dialog.setView(view)
        return dialog
    }

    /**
     * Builds a new dialog each time, and termsDialog holds only the latest one for onDestroy.
     */
    private fun showTermsDialog() {
        termsDialog = createTermsDialog()
        termsDialog?.show()
    }

    /**
     * The toast appears only when the device zone differs from R.string.timezone.
     */
    private fun checkTimezoneAlert(){
        if(checkTimezoneMismatch()) return
        Toast.makeText(this,"timezone should be ${getString(R.string.timezone)}",Toast.LENGTH_LONG).show()
    }

    /**
     * Opens the library's license list.
     */
    private fun showLicenses(){
        val intent = Intent(this,OssLicensesMenuActivity::class.java)
        intent.putExtra("open source licenses","オープンソースライセンス")
        startActivity(intent)
    }

    /**
     * Clears the first-launch flag once shown. "Answer" opens the questionnaire link and stops
     * future prompts; "never" stops them without opening it; "not now" only dismisses, so the
     * prompt can return on a later launch.
     */
    private fun showQuestionnaire(){
        setFirstLaunch(false)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.questionnair_title))
        builder.setPositiveButton(getString(R.string.answer),{ dialog, _ ->
            dialog.dismiss()
            setNeverShowQuestionnaire(true)
            Uri.parse(getString(R.string.link_to_questionnair)).let{
                val intent = Intent(Intent.ACTION_VIEW,it)
                startActivity(intent)
            }
        })
        builder.setNeutralButton(getString(R.string.not_now), DismissClickListener)
        builder.setNegativeButton(getString(R.string.never), { dialog, _ ->
            dialog.dismiss()
            setNeverShowQuestionnaire(true)
        })
        builder.setCancelable(true)
        builder.create().let{
            it.show()
        }
    }

    /**
     * Before Android M, permissions are granted at install. Otherwise a request is made, and
     * because the answer arrives later, this returns false until the permission has been granted.
     */
    private fun hasLocationPermission(): Boolean{
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return requestLocationPermission()
    }

    private fun requestLocationPermission(): Boolean{
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),locationRequestCode)
        return ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only stops with the stop flag set are candidates. Distance is the plain hypotenuse of degree
     * differences: from (13.0, 144.0), a stop at (13.1, 144.0) gives 0.1 and one at (13.0, 144.05)
     * gives 0.05, so the second wins. Equal distances keep the earlier stop. Without a GPS fix or
     * any candidates, nothing changes, and a SecurityException is swallowed.
     */
    private fun findNearestStop(){
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?:return
            val candidates = busStopsById.values.filter{it.stop}
            var nearest = candidates.firstOrNull()
            var minimumDistance = if(nearest!=null) Math.hypot(nearest.latitude - lastLocation.latitude, nearest.longitude - lastLocation.longitude) else return
            candidates.drop(1).forEach{
                val distance = Math.hypot(it.latitude - lastLocation.latitude, it.longitude - lastLocation.longitude)
                if(minimumDistance.compareTo(distance) > 0) {
                    minimumDistance = distance
                    nearest = it
                }
            }
            // Sets the selected stop and updates the sheet, but leaves lastUpdated untouched.
            nearest?.run{
                nearestBusStop = this
                updateBottomSheet(this)
                return
            }
        } catch (localError: SecurityException){

        }
    }

    /**
     * Backs the "close" button, which the second setPositiveButton then replaces.
     */
    private object EmptyClickListener : DialogInterface.OnClickListener
    {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    /**
     * Dismisses the dialog that was clicked; a null dialog is ignored.
     */
    private object DismissClickListener : DialogInterface.OnClickListener
    {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Starts bus tracking on every creation. The timezone toast appears here only for users who
     * have already accepted the terms; others get the check after accepting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setActionBarAlpha(100)
        if(!checkTimezoneMismatch() && hasAcceptedTerms())
            Toast.makeText(this,getString(R.string.timezone_alert,getString(R.string.timezone)),Toast.LENGTH_LONG).show()

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as BusLocationMapFragment

        // The fragment is its own map-ready callback.
        mapFragment?.getMapAsync(mapFragment!!)

        // Found through the platform fragmentManager, whereas the map comes from
        // supportFragmentManager.
        slideSheet = fragmentManager.findFragmentById(R.id.slide_sheet_fragment) as SlideSheetFragment

        if(!hasAcceptedTerms()) showTermsDialog()
        if(!isNeverShowQuestionnaire() && hasAcceptedTerms())
            // Appears 10 s after creation; onDestroy removes it if the activity dies first.
            handler.postDelayed({
                showQuestionnaire()
            },refreshIntervalMs)

        startBusTracking()
        // Each tap starts a new location fetch thread.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { refreshBusLocations() }
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener {
            if(it.itemId == R.id.nav_license)showLicenses()
            else if(it.itemId == R.id.nav_terms_of_service) showTermsDialog()
            // Returning true marks the tapped item as selected in the drawer.
            return@setNavigationItemSelectedListener true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog window from outliving the activity, and the questionnaire
        // is not shown on a dead one.
        termsDialog?.dismiss()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onMarkerSelected(marker: Marker) {
        // Marker titles are keys of busStopsById; markers with other titles are ignored.
        busStopsById[marker.title]?.run {
            selectStop(this)
        }
    }
}
