package au.com.dalrobex.main

import androidx.lifecycle.ViewModelProvider
import au.com.dalrobex.FindParkingFragment
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSearchResultsType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.startBackend
import au.com.dalrobex.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindParkingTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        onWifi()
        server = startBackend()
    }

    @After
    fun stopServer() = server.stop()

    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    /** The find parking tab's screen model, made as hiltViewModel() makes it in the fragment's ComposeView. */
    private fun screenModel(fragment: FindParkingFragment) = ViewModelProvider(fragment,
        androidx.hilt.navigation.HiltViewModelFactory(fragment.requireActivity(), fragment.defaultViewModelProviderFactory))[FindParkingScreenViewModel::class.java]

    private fun zoneNames(model: FindParkingScreenViewModel) =
        (model.parkingZonesForBottomSheet.value as? AsyncState.Success)?.value?.map { it.zoneName }

    @Test
    fun searchZonesFindsZonesFromTheStandIn() {
        val main = launchMain(server)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container) as FindParkingFragment
        val model = screenModel(fragment)
        model.searchZonesQuery.value = "1000"
        model.onSearchZonesValueChanged("1000")
        waitFor { zoneNames(model)?.isNotEmpty() == true }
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
        waitFor { zoneNames(model) != null }
        assertEquals(emptyList<String>(), zoneNames(model))

        assertNull(model.getParkingLocatorFilter())
        model.onSearchPlacesButtonClicked()
        assertEquals(FindParkingSelectedBottomSheetType.SEARCH_PLACES, model.selectedBottomSheetState.value)
        model.selectedIncludeClearwayFilter.value = false
        model.onDismissIncludeFilterBottomSheet()
        val filter = model.getParkingLocatorFilter()!!
        assertEquals(false, filter.clearwayZone)
        assertEquals(true, filter.publicParking)
        assertEquals(false, au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil.getAppPrefs(main).getBoolean("includeClearway", true))
        // A filter chosen before the map is drawn has no map load to redo, and does not crash.
        val uncaught = mutableListOf<Throwable>()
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
}
