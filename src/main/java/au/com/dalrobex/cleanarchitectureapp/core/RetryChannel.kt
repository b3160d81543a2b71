package au.com.dalrobex.cleanarchitectureapp.core

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart

/**
 * Restarts a load on demand: retryChannel.flatMapLatest { load() } runs load() as soon as it is
 * collected and again on every retry(), cancelling a load still in progress.
 * A retry() made while nobody collects is dropped; the next collection loads anyway.
 */
class RetryChannel {

    private val retries = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /** Asks every collector of flatMapLatest to load again. */
    fun retry() {
        retries.tryEmit(Unit)
    }

    /**
     * The flows made by transform, one at a time: one when collection starts, then a new one for
     * each retry(), the previous one being cancelled.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> flatMapLatest(transform: suspend (Unit) -> Flow<T>): Flow<T> {
        return retries
            .onStart { emit(Unit) }
            .flatMapLatest(transform)
    }
}
