/*
 * Shows parking spaces on a Google map. refreshData measures the visible region and requests
 * parcels around the camera target. The success listener turns the JSON into marker options with
 * doInBackground, and onPostExecute draws them. The last drawn parcels are kept with the response
 * centre, radius and grouping level, so containsData can skip a non-forced refresh whose view lies
 * inside the area already fetched. The filter is rebuilt from default shared preferences in
 * onCreate and getParkingLocations. A place picked in the autocomplete box gets its own pin, which
 * is put back after every redraw.
 */
package au.com.dalrobex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment

import au.com.dalrobex.api.DalroBexApi
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils.toLocalDateTime
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.domain.model.Availability
import au.com.dalrobex.helper.FileLoggingUtils
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.ParkingLocatorFilter
import au.com.dalrobex.models.ParkingSpaceParcel

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.math.max

import org.json.JSONObject

class LocatorMapFragment : Fragment() {
    /**
     * Implemented by the host activity, which opens the search-filter drawer when the user asks
     * for filters.
     */
    interface FilterUserSelected {
        fun filterSelected()
    }

    /**
     * True until the first onResume, so only later resumes force a refresh; the first one just
     * clears this flag.
     */
    private var mIsInitialLoading = true
    private var mMap: GoogleMap? = null
    /**
     * Starts as a live Timer. onDestroy cancels it and sets it to null, and cancelAndAddTimer
     * replaces it with a new one.
     */
    private var mTimer: Timer? = Timer()
    /**
     * Read by the timer task before it touches the activity; onResume sets it back to true.
     */
    private var isActive = true
    private var mMenu: Menu? = null
    /**
     * Parcels from the last successful draw with their request and grouping; while null,
     * containsData returns false.
     */
    private var mParcelContainer: ParcelContainer? = null

    /**
     * The request in flight; a new refreshData cancels it, and both listeners reset it to null
     * when a response or error arrives.
     */
    private var mCurrentRequest: JsonObjectRequest? = null
    private var mProgress = false
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var isNewSearch = true
    private var mLocationFilter: ParkingLocatorFilter? = null
    /**
     * Written as a side effect each time locationFilter is read, from the "availability"
     * preference.
     */
    private var mAvailabilityPreference = 0
    /**
     * Centre and radius read from the latest response in doInBackground, then consumed by
     * onPostExecute.
     */
    private var mRequestParams: RequestParams? = null

    // Marker to mark the location of the auto complete location
    private var userAutoCompleteMarker: Marker? = null

    // string value of user enter location for performing alternate search
    private var userAutoCompleteLocation: Pair<String, LatLng>? = null

    // location variable for camera to focus when it loads
    private var cameraPosition: CameraPosition
    /**
     * "AU" or "NZ", chosen in init from the version flag and passed to the autocomplete widget to
     * limit its results to that country.
     */
    private val country: String
    /**
     * Inflated without attaching to the parent; the fragment manager adds the view itself.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.locator_map, null, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
    }

    /**
     * Needs the child autocomplete fragment's view to exist, since requireView is called on it;
     * Places is initialized only once per process.
     */
    private fun setUpAutoComplete() {
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(requireContext(), "YOUR_PLACES_API_KEY")
        }
        Places.createClient(requireActivity().applicationContext)
        val autocompleteFragment = childFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        val searchView = autocompleteFragment.requireView().findViewById<EditText>(R.id.places_autocomplete_search_input)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Clearing the text removes the pin and forgets the location, so onPostExecute no
                // longer puts it back.
                if (s.toString().isEmpty()) {
                    if (userAutoCompleteMarker != null) removeMarker(userAutoCompleteMarker)
                    userAutoCompleteLocation = null
                }
            }
        })

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION))
        autocompleteFragment.setCountry(country)
        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                FileLoggingUtils.writeDebugLog(activity, "Place: " + place.location + ", " + place.id)
                // A place with no location is ignored; displayName is asserted non-null.
                place.location?.let { moveCameraAndUpdateMarker(it, place.displayName!!) }
            }

            override fun onError(status: Status) {
                FileLoggingUtils.writeDebugLog(activity, "An error occurred On Place selected: $status")
            }
        })
    }

    /**
     * Builds a fresh filter on every read. Missing preferences leave the filter's own defaults;
     * for example "cost_per_hour" = "20" gives maxCostPerHour 20. A stored string that is not a
     * number throws NumberFormatException.
     */
    private val locationFilter: ParkingLocatorFilter
        private get() {
            val mLocationFilter = ParkingLocatorFilter()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            Integer.parseInt(sharedPreferences.getString("location", "0")!!)
            if (sharedPreferences.getString("min_duration", null) != null) mLocationFilter.minDuration = Integer.valueOf(sharedPreferences.getString("min_duration", "0")!!)
            if (sharedPreferences.getString("cost_per_hour", null) != null) mLocationFilter.maxCostPerHour = Integer.valueOf(sharedPreferences.getString("cost_per_hour", "-1")!!)
            // A stored time of 0 counts as unset, so startTime keeps its default.
            if (sharedPreferences.contains("time_of_day") && sharedPreferences.getLong("time_of_day", 0) != 0L)
                mLocationFilter.startTime = Formatter.format(Date(sharedPreferences.getLong("time_of_day", System.currentTimeMillis())).toLocalDateTime())

            mLocationFilter.publicParking = sharedPreferences.getBoolean("include_public_parking", true)
            mLocationFilter.loadingZone = sharedPreferences.getBoolean("include_loading_zones", true)
            mLocationFilter.disabledParking = sharedPreferences.getBoolean("include_disabled", true)

            mAvailabilityPreference = Integer.valueOf(sharedPreferences.getString("availability", "0")!!)

            return mLocationFilter
        }

    /**
     * True only when the cached grouping equals the grouping for the current radius and the
     * current far-left corner lies within the cached radius of the cached centre. Example: a view
     * radius of 800 m gives STREET; a cached radius of 1000 m also gives STREET; a far-left corner
     * 900 m from the old centre is under 1000, so it returns true. Locks on the cached request
     * params while reading them.
     */
    private fun containsData(currentDistnace: Float, currentFarLeft: LatLng): Boolean {
        if (mParcelContainer != null) {
            synchronized(mParcelContainer!!.mRequest!!) {
                if (mParcelContainer!!.mGroupingLevel === getGrouping(currentDistnace.toDouble())) {
                    val farLeft = Location("CurrentLeft")
                    farLeft.latitude = currentFarLeft.latitude
                    farLeft.longitude = currentFarLeft.longitude
                    val previouscenter = Location("Previous")
                    previouscenter.latitude = mParcelContainer!!.mRequest!!.mLat
                    previouscenter.longitude = mParcelContainer!!.mRequest!!.mLon
                    val distance = farLeft.distanceTo(previouscenter).toDouble()
                    if (distance < mParcelContainer!!.mRequest!!.mDistance) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Distance in metres between the two points, truncated to an Int.
     */
    private fun getDistance(centerPoint: LatLng, endPoint: LatLng): Int {
        val distance = FloatArray(1)
        Location.distanceBetween(centerPoint.latitude, centerPoint.longitude, endPoint.latitude, endPoint.longitude, distance)
        return distance[0].toInt()
    }

    /**
     * Cancelling stops a pending refresh from firing after the fragment is destroyed.
     */
    override fun onDestroy() {
        mTimer?.cancel()
        mTimer = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        setHasOptionsMenu(true)
        // The filter is loaded once here; later preference changes take effect only through
        // getParkingLocations.
        mLocationFilter = locationFilter
    }

    override fun onResume() {
        isActive = true
        super.onResume()
        // Forced, so containsData is bypassed; skipped until a map has been assigned.
        if (!mIsInitialLoading && mMap != null) {
            refreshData(mMap!!.cameraPosition, true)
        }
        mIsInitialLoading = false
    }

    /**
     * A cancelled Timer cannot schedule again, so a new one is created; this keeps at most one
     * pending refresh. The task runs on the timer's own thread and hops to the UI thread before
     * using the map.
     */
    private fun cancelAndAddTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
        }
        mTimer = null

        // Create a new timer
        mTimer = Timer()

        // And schedule it to fetch data after a minute has passed
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (isActive) {
                    requireActivity().runOnUiThread {
                        if (mMap != null) refreshData(mMap!!.cameraPosition, true)
                    }
                }
            }
        }, 60000L)
    }

    private fun moveCameraAndUpdateMarker(location: LatLng, address: String) {
        val googleMap = mMap!!

        // Zoom 15 centred on the picked place.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        userAutoCompleteMarker = addMarker(location, address)
        FileLoggingUtils.writeDebugLog(activity, "test marker added")
        // Remembered so onPostExecute can restore the pin after map.clear().
        userAutoCompleteLocation = Pair(address, location)
    }

    private fun removeMarker(marker: Marker?) {
        // only remove if marker has been set
        if (marker != null) {
            marker.remove()
            FileLoggingUtils.writeDebugLog(activity, "test marker removed")
        }
    }

    /**
     * The previous search pin is removed first, so at most one exists. The anchor matches the
     * parking markers, and the info window opens at once with "Get Directions".
     */
    private fun addMarker(location: LatLng, address: String): Marker {
        removeMarker(userAutoCompleteMarker)
        val options = MarkerOptions().position(location).title(address)
        options.anchor(0.5f, 0.8f)
        val marker = mMap!!.addMarker(options)
        marker!!.tag = "pin"
        marker.snippet = "Get Directions"
        marker.showInfoWindow()
        return marker
    }

    /**
     * Reloads the filter and forces a refresh. It returns nothing.
     */
    fun getParkingLocations() {
        isNewSearch = true
        // Re-reads preferences so filter changes apply to this forced refresh.
        mLocationFilter = locationFilter
        if (mMap != null) {
            refreshData(mMap!!.cameraPosition, true)
        }
    }

    /**
     * The radius is the distance from the view centre to its north-east corner. A non-forced call
     * returns early when containsData says the area is cached. The radius sent is 500 m when under
     * 500, else 1.25 times it: 400 gives 500.0, 2000 gives 2500.0. Assumes mMap is set.
     */
    private fun refreshData(cameraPosition: CameraPosition, forceRefresh: Boolean) {
        // Cancelled first, so a slower older response cannot overwrite newer results.
        if (mCurrentRequest != null) {
            mCurrentRequest!!.cancel()
            mCurrentRequest = null
        }
        val vr = mMap!!.projection.visibleRegion
        val center = vr.latLngBounds.center
        val point = vr.latLngBounds.northeast
        val distance = getDistance(center, point)
        if (!forceRefresh) {
            if (containsData(distance.toFloat(), vr.farLeft)) {
                //Data already available for the desired area
                return
            }
        }
        // Nothing is sent once the fragment is detached.
        val activity = activity as MainActivity?
        if (activity != null) {
            val pref = requireActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE)
            val session = pref.getString("sessionToken", null)
            // Without a session token no request is made and the map keeps its markers.
            if (TextUtils.isEmpty(session)) {
                //User not logged in
                return
            }
            val api = DalroBexApi(session!!)
            // Guards the lazy filter load and the assignment of mCurrentRequest as one step.
            synchronized(this) {
                if (mLocationFilter == null) {
                    mLocationFilter = locationFilter
                }
                if (mLocationFilter != null) {
                    mCurrentRequest = api.getParkingLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, if (distance < 500) 500.0 else (distance * CONST_ADDITIONAL_DISTANCE_PERCENTAGE).toDouble(), mLocationFilter!!, locationSuccessListener, activity.errorListener())
                    activity.sendRequest(mCurrentRequest, locationSuccessListener, errorListener, BaseActivity.DEVICE_SESSION)
                }
            }
        }
    }

    /**
     * Reports the error through the activity only while it is not finishing; a new getter call
     * builds a new listener each time.
     */
    private val errorListener: Response.ErrorListener
        private get() = Response.ErrorListener { error ->
            mCurrentRequest = null
            val activity = activity as MainActivity?
            if (activity != null && !activity.isFinishing) {
                activity.handleError(null, error)
            }
        }
    /**
     * A null parse result, from a missing body or any exception while parsing, leaves the current
     * markers in place.
     */
    private val locationSuccessListener: Response.Listener<JSONObject>
        private get() = Response.Listener { response ->
            mCurrentRequest = null
            this@LocatorMapFragment.doInBackground(response)?.let { onPostExecute(it) }
        }

    /**
     * Only the first argument is used. mRequestParams is set from the response's lat, lng and
     * distance before the parcels are parsed, so it changes even if a later step throws.
     */
    fun doInBackground(vararg response: JSONObject?): HashMap<ParkingSpaceParcel, MarkerOptions>? {
        if (response[0] != null) {
            val hashMap = HashMap<ParkingSpaceParcel, MarkerOptions>()
            val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()
            try {
                val data: ArrayList<ParkingSpaceParcel> = ArrayList()
                val distance = response[0]!!.getDouble("distance")
                mRequestParams = RequestParams(response[0]!!.getDouble("lat"), response[0]!!.getDouble("lng"), distance.toInt())
                // The grouping follows the response radius; for example 400 gives DETAILED, so
                // each parcel gets an icon instead of a count bubble.
                val grouping = getGrouping(distance)
                val jsArray = response[0]!!.getJSONArray("ParkingParcels")
                val len = jsArray.length()
                for (i in 0 until len) {
                    data.add(gson.fromJson(jsArray.getJSONObject(i).toString(), ParkingSpaceParcel::class.java))
                }
                var lat: LatLng
                for (space in data) {
                    // With more than two values, the last two are dropped and the rest go through
                    // the corrected mean, so six values pass the first four. Otherwise the first
                    // two are used as latitude and longitude.
                    lat = if (space.centerPoint!!.size > 2) {
                        val temp = DoubleArray(space.centerPoint!!.size - 2)
                        System.arraycopy(space.centerPoint!!, 0, temp, 0, space.centerPoint!!.size - 2)
                        val output = Utils.GetMeanCordinatesWithCorrection(temp)
                        LatLng(output[0], output[1])
                    } else {
                        LatLng(space.centerPoint!![0], space.centerPoint!![1])
                    }
                    val availability = Availability.getAvailability(space.availBays, space.totalBays)
                    val marker = MarkerOptions().position(lat).title(space.streetName)
                    marker.anchor(0.5f, 0.8f)
                    if (grouping === GroupingLevel.DETAILED) {
                        val iconResource: Int
                        var iconType: BitmapDescriptor? = null
                        // Non-standard tariffs try a drawable named from the lowercased tariff
                        // name; a zero identifier means no such drawable, so the standard icon is
                        // used.
                        if (space.tariff != null && space.tariff?.isNonStandardTariff() == true) {
                            // Use the new drawable resources if they exist, otherwise revert back to the standard icons
                            val iconName = "ic_parking_" + space.tariffName!!.lowercase(Locale.getDefault())
                            val id = resources.getIdentifier(iconName, "drawable", requireActivity().packageName)
                            if (id != 0) {
                                iconType = BitmapDescriptorFactory.fromResource(id)
                            }
                        }
                        if (iconType == null) {
                            // The standard icon comes from availability and parking type.
                            iconResource = Availability.getParkingIconType(availability, space.parkingType)
                            iconType = BitmapDescriptorFactory.fromResource(iconResource)
                        }
                        marker.icon(iconType)
                    } else {
                        // Street level and coarser show the total bay count in a coloured circle.
                        marker.icon(getTextMarker(space.totalBays.toString(), availability))
                    }
                    hashMap[space] = marker
                }
                return hashMap
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * The circle is at least 27 dp wide, or 1.2 times the text width if that is larger. At density
     * 2 the minimum is 54 px, and 60 px of text gives 72 px. Its colour comes from availability,
     * drawn at alpha 200.
     */
    private fun getTextMarker(text: String, availability: Availability): BitmapDescriptor {
        val textPaint = Paint()
        textPaint.setARGB(200, 254, 0, 0)
        textPaint.color = resources.getColor(android.R.color.white)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 18 * resources.displayMetrics.density
        val shapeDrawable = ShapeDrawable(OvalShape())
        var size = (27 * resources.displayMetrics.density).toInt()
        val textSize = (textPaint.measureText(text, 0, text.length) * 1.2).toInt()
        size = max(size, textSize)
        shapeDrawable.intrinsicHeight = size
        shapeDrawable.intrinsicWidth = size
        shapeDrawable.bounds = Rect(0, 0, size, size)
        shapeDrawable.paint.color = resources.getColor(Availability.getAvailabilityColor(availability))
        shapeDrawable.paint.alpha = 200
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(shapeDrawable.intrinsicWidth, shapeDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        shapeDrawable.draw(canvas)
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically in
        // the circle.
        canvas.drawText(text, (canvas.width / 2).toFloat(), (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2).toInt().toFloat(), textPaint)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Shows the parsed markers in place of the previous ones and keeps their parcels by position,
     * with the request and grouping they came from, for containsData.
     */
    fun onPostExecute(markers: HashMap<ParkingSpaceParcel, MarkerOptions>) {
        // Returns without change if the map is not ready. Markers are keyed by position, so two
        // parcels at the same position keep only the later one.
        val map = mMap ?: return
        map.clear()
        val markerData = HashMap<LatLng, ParkingSpaceParcel?>()
        for ((space, options) in markers) {
            map.addMarker(options)
            markerData[options.position] = space
        }
        // clear() also took the searched place's pin away, so it is put back.
        userAutoCompleteLocation?.let { userAutoCompleteMarker = addMarker(it.second, it.first) }
        // mRequestParams was set by doInBackground for this same response just before this call.
        mParcelContainer = ParcelContainer(markerData, mRequestParams, getGrouping(mRequestParams!!.mDistance.toDouble()))
    }

    /**
     * Centre and radius in metres taken from a response; equal only when all three values match
     * exactly.
     */
    private class RequestParams(val mLat: Double, val mLon: Double, val mDistance: Int) {
        override fun equals(obj: Any?): Boolean {
            if (obj !is RequestParams) return false
            val requestParams = obj
            return requestParams.mLat == mLat && requestParams.mLon == mLon && requestParams.mDistance == mDistance
        }
    }

    /**
     * What containsData compares against: the drawn parcels, the request they answered and its
     * grouping.
     */
    private class ParcelContainer(val mMarkerData: HashMap<LatLng, ParkingSpaceParcel?>, val mRequest: RequestParams?, val mGroupingLevel: GroupingLevel)
    /**
     * Ordered from finest to coarsest; getGrouping picks one by radius.
     */
    private enum class GroupingLevel {
        DETAILED, STREET, SUBURB, CLIENT
    }

    companion object {
        const val CONST_MIN_DISTANCE = 500

        private const val CONST_LOCATION_DETAILED_GROUPING = 500
        private const val CONST_LOCATION_STREET_GROUPING = 2000
        private const val CONST_LOCATION_SUBURB_GROUPING = 10000
        /**
         * Widens the request radius by 25% past the visible radius, so small pans stay inside the
         * fetched area.
         */
        const val CONST_ADDITIONAL_DISTANCE_PERCENTAGE = 1.25f
        /**
         * Bounds are inclusive: 500 gives DETAILED, 501 gives STREET, 10000 gives SUBURB and 10001
         * gives CLIENT.
         */
        private fun getGrouping(distance: Double): GroupingLevel {
            return if (distance <= CONST_LOCATION_DETAILED_GROUPING) {
                GroupingLevel.DETAILED
            } else if (distance <= CONST_LOCATION_STREET_GROUPING) {
                GroupingLevel.STREET
            } else if (distance <= CONST_LOCATION_SUBURB_GROUPING) {
                GroupingLevel.SUBURB
            } else {
                GroupingLevel.CLIENT
            }
        }
    }

    init {
        // Runs at construction, so country and the starting camera are fixed before any lifecycle
        // call.
        val dalroBexVersion = Utils.isDalroBexVersion()
        country = if (dalroBexVersion) "AU" else "NZ"

        val auckland = Utils.isAucklandVersion()
        // The camera start point depends on the version flag: zoom 10 in one case and 2.5 in the
        // other.
        if (auckland) {
            val nz = LatLng(-36.84490439080399, 174.76745902901663)
            cameraPosition = CameraPosition.builder().target(nz).zoom(10f).build()
        } else {
            val aus = LatLng(-37.8136, 144.9631)
            cameraPosition = CameraPosition.builder().target(aus).zoom((2.5).toFloat()).build()
        }
    }
}
