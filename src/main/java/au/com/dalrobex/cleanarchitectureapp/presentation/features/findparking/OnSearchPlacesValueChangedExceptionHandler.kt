/*
 * Coroutine exception handler that reacts to any uncaught failure by setting the find-parking view
 * state to Error.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingAsyncState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnSearchPlacesValueChangedExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val viewModel: FindParkingScreenViewModel,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * The exception and context are not inspected, so every failure produces the same error state.
     */
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        viewModel._viewState.value = FindParkingAsyncState.Error
    }
}
