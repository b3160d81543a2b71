/*
 * Failure outcomes when stopping parking: a message, no connection, or a caught exception.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase

sealed interface StopParkingError {
    data class General(val msg: String) : StopParkingError
    data object Offline : StopParkingError
    data class Exception(val e: kotlin.Exception) : StopParkingError
}
