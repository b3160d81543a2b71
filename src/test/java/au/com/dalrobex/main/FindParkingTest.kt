/*
 * Drives the find parking tab's FindParkingScreenViewModel directly after launchMain opens
 * MainActivity against the server, calling its event handlers and waiting on its state values.
 * screenModel fetches the model through a HiltViewModelFactory on the fragment, so the test works
 * on the fragment's own instance. The map is never drawn on this host, so drawnMap builds a
 * GoogleMap whose delegates are reflection proxies and hands it to onMapReady. That lets a place
 * choice move a camera the test can read, and lets the zone list follow it.
 */
package au.com.dalrobex.main

import androidx.lifecycle.ViewModelProvider
import au.com.dalrobex.FindParkingFragment
import au.com.dalrobex.R
import au.com.dalrobex.StandInTest
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.settle
import au.com.dalrobex.waitFor
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IProjectionDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FindParkingTest : StandInTest() {

    /** The find parking tab's screen model, made as hiltViewModel() makes it in the fragment's ComposeView. */
    private fun screenModel(fragment: FindParkingFragment) = ViewModelProvider(fragment,
        androidx.hilt.navigation.HiltViewModelFactory(fragment.requireActivity(), fragment.defaultViewModelProviderFactory))[FindParkingScreenViewModel::class.java]

    /**
     * Null unless the bottom sheet's zones are a Success; an empty list means the search succeeded
     * and found no zones.
     */
    private fun zoneNames(model: FindParkingScreenViewModel) =
        (model.parkingZonesForBottomSheet.value as? AsyncState.Success)?.value?.map { it.zoneName }

    @Test
    fun searchZonesFindsZonesFromTheStandIn() {
        val main = launchMain(server)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container) as FindParkingFragment
        val model = screenModel(fragment)
        model.searchZonesQuery.value = "1000"
        // The query value and the change handler are both set, as typing into the field would set
        // them.
        model.onSearchZonesValueChanged("1000")
        waitFor { zoneNames(model)?.isNotEmpty() == true }
        // Null names are dropped, the rest are sorted and zone 10009001 is excluded, so the check
        // depends neither on order nor on that zone.
        assertEquals(listOf("10001234", "10001235", "10003300"), zoneNames(model)?.filterNotNull()?.sorted()?.filter { it != "10009001" })

    }

    @Test
    fun shortQueriesDoNotSearchAndFiltersOnlyApplyToPlaceResults() {
        val main = launchMain(server)
        val model = screenModel(main.supportFragmentManager.findFragmentById(R.id.container) as FindParkingFragment)
        // Three characters: no search, the sheet goes back to the zones of the last map load (none).
        model.onSearchZonesValueChanged("100")
        settle()
        assertEquals(emptyList<String>(), zoneNames(model))
        // An unknown zone gives an empty list, not an error.
        model.onSearchZonesClicked("99999999")
        // Waits only for any Success, since an empty result is the expected outcome.
        waitFor { zoneNames(model) != null }
        assertEquals(emptyList<String>(), zoneNames(model))

        // There is no filter until the place search is opened.
        assertNull(model.getParkingLocatorFilter())
        model.onSearchPlacesButtonClicked()
        assertEquals(FindParkingSelectedBottomSheetType.SEARCH_PLACES, model.selectedBottomSheetState.value)
        model.selectedIncludeClearwayFilter.value = false
        // Dismissing the filter sheet applies the clearway choice. The getBoolean default of true
        // means the last check fails if nothing was written.
        model.onDismissIncludeFilterBottomSheet()
        val filter = model.getParkingLocatorFilter()!!
        assertEquals(false, filter.clearwayZone)
        assertEquals(true, filter.publicParking)
        assertEquals(false, au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil.getAppPrefs(main).getBoolean("includeClearway", true))
        // A filter chosen before the map is drawn has no map load to redo, and does not crash.
        val uncaught = mutableListOf<Throwable>()
        // Exceptions thrown on the test thread during the handling go to this handler instead of
        // failing elsewhere; the handler is reset once settle has run.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        model.onFilterTriggered()
        settle()
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), uncaught)

        // Cancelling the place search goes back to zone search.
        model.onSearchPlacesCancelled()
        assertEquals(FindParkingSearchResultsType.ZONES, model.findParkingSearchResultsType.value)
        assertNull(model.getParkingLocatorFilter())
    }

    /**
     * Builds a dynamic proxy for interface T that answers every call through answer, with the
     * method name and the arguments (an empty array when there are none); reified is needed to
     * reach T::class.java.
     */
    private inline fun <reified T> delegate(crossinline answer: (String, Array<Any?>) -> Any?) = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args ?: arrayOf()) } as T

    /**
     * The map as MapEffect hands it to the model once drawn (this host never draws it): its camera
     * goes where it is moved, showing 0.002 degrees around its target. Gives the camera's position.
     */
    private fun drawnMap(model: FindParkingScreenViewModel): () -> CameraPosition {
        // The camera starts at zoom 17, and animateCamera replaces it below; it is a var so the
        // lambdas see each change.
        var camera = CameraPosition.fromLatLngZoom(LatLng(-37.8158, 144.9653), 17f)
        // The factory delegate answers only newLatLngZoom, with a wrapped CameraPosition for the
        // given point and zoom, and returns null for every other call.
        CameraUpdateFactory.zza(delegate<ICameraUpdateFactoryDelegate> { name, args ->
            if (name == "newLatLngZoom") ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(args[0] as LatLng, args[1] as Float)) else null })
        // The projection is computed on each call from the current camera. Worked example: with a
        // target latitude of -33.871, the bounds run from -33.873 to -33.869.
        val projection = delegate<IProjectionDelegate> { _, _ ->
            val t = camera.target
            val bounds = LatLngBounds(LatLng(t.latitude - 0.002, t.longitude - 0.002), LatLng(t.latitude + 0.002, t.longitude + 0.002))
            // VisibleRegion takes the near-left, near-right, far-left and far-right corners and
            // then the bounds, built here from the southwest and northeast points.
            VisibleRegion(bounds.southwest, LatLng(bounds.southwest.latitude, bounds.northeast.longitude),
                LatLng(bounds.northeast.latitude, bounds.southwest.longitude), bounds.northeast, bounds)
        }
        // animateCamera unwraps the CameraPosition inside its update and makes it the camera. Any
        // call not listed, including void ones, returns null.
        model.onMapReady(GoogleMap(delegate<IGoogleMapDelegate> { name, args ->
            when (name) {
                "getCameraPosition" -> camera
                "getProjection" -> projection
                "animateCamera" -> { camera = ObjectWrapper.unwrap(args[0] as IObjectWrapper); null }
                else -> null
            }
        }))
        // A lambda is returned so the caller reads the camera as it is after later moves.
        return { camera }
    }

    @Test
    fun choosingASearchedPlaceMovesTheMapAndTheZoneListThere() {
        val main = launchMain(server)
        val model = screenModel(main.supportFragmentManager.findFragmentById(R.id.container) as FindParkingFragment)
        val camera = drawnMap(model)
        model.onSearchPlacesButtonClicked()
        model.searchPlacesQuery.value = "pyrmont"
        model.onSearchPlacesValueChanged("pyrmont")
        waitFor { model.placesForBottomSheet.value is AsyncState.Success }
        val places = (model.placesForBottomSheet.value as AsyncState.Success).value
        // The place search gives exactly these two places, in this order.
        assertEquals(listOf("Pyrmont", "Harris Street"), places.map { it.name })

        // Choosing the second place is expected to move the camera to that place's point.
        model.onPlaceClicked(places[1])
        assertEquals(LatLng(-33.871, 151.1948), camera().target)
        // The map reports where its camera came to rest.
        model.onCameraPositionChanged(camera())
        waitFor { zoneNames(model)?.isNotEmpty() == true }
        // Only zone 20004530 lies in the region around the camera's new target.
        assertEquals(listOf("20004530"), zoneNames(model))
    }
}
