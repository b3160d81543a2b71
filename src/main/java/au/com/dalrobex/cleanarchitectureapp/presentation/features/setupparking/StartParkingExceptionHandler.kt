/*
 * Coroutine exception handler for starting parking: any uncaught exception, whatever its type, is
 * reported as a generic system-down alert through the view model. The caller supplies the key
 * under which this element sits in the coroutine context.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class StartParkingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: SetUpParkingViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        model.emitAlert(
            DalroBexAlert(
                TextSource.Res(R.string.system_down),
                TextSource.Res(R.string.system_down_error_message)
            )
        )
    }
}
