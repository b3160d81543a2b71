/*
 * Models the stages of a find-parking load: loading, success carrying a value, error, no location,
 * or offline. Covariant T lets the value-less objects serve any T.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

import androidx.compose.runtime.Immutable

@Immutable
sealed class FindParkingAsyncState<out T> {
    data object Loading : FindParkingAsyncState<Nothing>()
    class Success<out T>(val value: T) : FindParkingAsyncState<T>()
    data object Error : FindParkingAsyncState<Nothing>()
    data object NoLocation : FindParkingAsyncState<Nothing>()
    data object Offline : FindParkingAsyncState<Nothing>()
}
