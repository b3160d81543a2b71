/*
 * Models the outcome of an asynchronous call as one of five states: loading, offline, a successful
 * value, an error with code and service details, or a caught exception. Companion helpers classify
 * a state, map the success value while passing other states through unchanged, and attach side
 * effects to a flow of states without altering what it emits. The @JvmName functions give the
 * extension forms plain-function versions under distinct JVM names.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.asyncstates

import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.ServiceDetails

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

sealed class AsyncState<out T> {
    data object Loading : AsyncState<Nothing>()
    data object Offline : AsyncState<Nothing>()

    data class Success<out T>(val value: T) : AsyncState<T>()
    data class Error(val code: Int, val message: String?, val serviceDetails: ServiceDetails?) : AsyncState<Nothing>()
    data class Exception(val e: java.lang.Exception) : AsyncState<Nothing>()

    companion object {
        /**
         * Offline, Error and Exception count as failure, while Loading is neither success nor
         * failure.
         */
        fun <T> AsyncState<T>.isFailure(): Boolean {
            return this !is Success && this !is Loading
        }

        fun <T, R> AsyncState<T>.transform(transform: (T) -> R): AsyncState<R> {
            // Each non-success state is typed with Nothing, so it can be returned as AsyncState<R>
            // as it is.
            return when (this) {
                is Loading -> this
                is Success -> Success(transform(value))
                is Offline -> this
                is Error -> this
                is Exception -> this
            }
        }

        @JvmName("transformState") fun <T, R> transform(state: AsyncState<T>, transform: (T) -> R): AsyncState<R> = state.transform(transform)

        fun <T> AsyncState<T>.getSuccessStateOrNull(): Success<T>? {
            return if (this is Success<T>) this
            else null
        }

        @JvmName("successStateOrNullOf") fun <T> getSuccessStateOrNull(state: AsyncState<T>): Success<T>? = state.getSuccessStateOrNull()

        fun <T> AsyncState<T>.getServiceDetailsOrNull(): ServiceDetails? {
            return if (this is Error) serviceDetails
            else null
        }

        fun <T> Flow<AsyncState<T>>.onSuccess(action: suspend (T) -> Unit): Flow<AsyncState<T>> {
            // The action runs before the state goes downstream, so a slow action delays the
            // collector, and an exception from it ends the flow.
            return map { state ->
                if (state is Success<T>) {
                    action(state.value)
                }
                state
            }
        }

        @JvmName("onSuccessOf") fun <T> onSuccess(flow: Flow<AsyncState<T>>, action: suspend (T) -> Unit): Flow<AsyncState<T>> = flow.onSuccess(action)

        fun <T> Flow<AsyncState<T>>.onFailure(action: suspend (AsyncState<T>) -> Unit): Flow<AsyncState<T>> {
            return map { state ->
                if (state.isFailure()) {
                    action(state)
                }
                state
            }
        }
    }
}
