/*
 * Applies a pending drag-anchor request from the activity view model to the anchored draggable
 * sheet. After snapping, it clears the request so the request is applied once.
 */
package au.com.dalrobex

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors

class SnapToTargetDragAnchors(
    private val fragment: FindParkingFragment,
    private val anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
) {
    /**
     * Suspends while snapTo runs, so it must be called from a coroutine.
     */
    suspend fun snapToTarget() {
        val targetState = fragment.mainActivityViewModel.targetDragAnchorsState
        // Nothing happens when no request is pending. If the sheet already rests on the requested
        // anchor, nothing happens either, and the request stays set.
        if (
            targetState.value != null &&
            targetState.value != anchoredDraggableState.currentValue
        ) {
            anchoredDraggableState.snapTo(targetState.value!!)
            // The requested anchor has been applied, so the request is cleared.
            fragment.mainActivityViewModel.targetDragAnchorsState.value = null
        }
    }
}
