/*
 * Handles a session-history info click by storing the session's zone number and setting the flag
 * that ParkingSessionsContent reads to show the zone bottom sheet.
 */
package au.com.dalrobex

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import kotlin.jvm.internal.Ref

class ZoneSelectionHandler(
    private val showBottomSheet: Ref.ObjectRef<MutableState<Boolean>>,
    private val zoneName: MutableState<String?>
) : (SessionHistoryInfoUIModel) -> Unit {
    override fun invoke(sessionHistory: SessionHistoryInfoUIModel) {
        zoneName.value = sessionHistory.zoneNumber
        showBottomSheet.element.value = true
    }
}
