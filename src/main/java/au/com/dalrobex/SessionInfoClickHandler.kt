package au.com.dalrobex

import androidx.compose.runtime.MutableState

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel

import kotlin.jvm.internal.Ref

/**
 * Handle click on Session's info icon button.
 * [showBottomSheet]: the bottom sheet boolean that will be displayed after click
 * [zoneNameState]: zone label state
 */
internal class SessionInfoClickHandler(
    private val showBottomSheet: Ref.ObjectRef<MutableState<Boolean>>,
    private val zoneNameState: MutableState<String?>,
) : (
    SessionInfoUIModel,
) -> Unit {
    override fun invoke(model: SessionInfoUIModel) {
        // Make sure the content of bottom sheet is updated before it shows.
        zoneNameState.value = model.zoneNumber
        // element is read on every click, so a MutableState later placed in the ref is still the
        // one set here.
        showBottomSheet.element.value = true
    }
}
