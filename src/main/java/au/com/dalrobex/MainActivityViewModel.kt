/*
 * Holds Compose state that UI code reads and writes directly, for the find-parking bottom sheet,
 * zone and place searches and a sessions tab reset, and clears cached active details through the
 * injected repository. Writes trigger recomposition in readers.
 */
package au.com.dalrobex

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MainActivityViewModel @Inject constructor(
    private val activeDetailsRepository: ActiveDetailsRepository
) : ViewModel() {

    val resetSessionsTab = mutableStateOf(false)

    val currentDragAnchorsState = mutableStateOf(DragAnchors.Center)
    var targetDragAnchorsState: MutableState<DragAnchors?> = mutableStateOf<DragAnchors?>(null)
    val currentBottomSheetType = mutableStateOf(FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER)
    val cancelSearchPlaces = mutableStateOf(false)
    val currentSearchZonesQuery = mutableStateOf("")
    val cancelSearchZones = mutableStateOf(false)

    fun clearCachedActiveDetails() {
        // The repository call runs in viewModelScope, so this returns at once and the call is
        // cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            activeDetailsRepository.clearCachedActiveDetails()
        }
    }

}
