/*
 * Loads one known zone and one unknown zone through ZoneInfoViewModel instances taken from the
 * main activity, and checks the state each reaches once it leaves Loading. Both view models share
 * the activity, so the second is requested under its own key; without the key, ViewModelProvider
 * would return the first instance again, which has already loaded.
 */
package au.com.dalrobex.main

import androidx.lifecycle.ViewModelProvider
import au.com.dalrobex.StandInTest
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoViewModel
import au.com.dalrobex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoneInfoTest : StandInTest() {

    @Test
    fun zoneInfoShowsDetailsRatesAndStayOrNotFound() {
        val main = launchMain(server)
        // Made by the activity's Hilt factory, as hiltViewModel() makes it for the zone info sheet.
        val model = ViewModelProvider(main)[ZoneInfoViewModel::class.java]
        model.loadZone("10001234")
        waitFor { model.zoneInfoUiState.value !is ZoneInfoUiState.Loading }
        // The cast fails the test with a ClassCastException if the known zone settles in any state
        // other than Success.
        val info = (model.zoneInfoUiState.value as ZoneInfoUiState.Success).zoneInfo
        println("ZONEINFO $info")
        assertEquals("10001234", info.name)
        assertEquals("Collins Street (Swanston St to Elizabeth St)", info.shortName)
        assertTrue(info.rateList.isNotEmpty())
        assertTrue(info.stayInfo != null)
        assertTrue(info.canSetUpParking)

        val missing = ViewModelProvider(main)["missing", ZoneInfoViewModel::class.java]
        missing.loadZone("99999999")
        waitFor { missing.zoneInfoUiState.value !is ZoneInfoUiState.Loading }
        assertEquals(ZoneInfoUiState.NotFound, missing.zoneInfoUiState.value)
    }
}
