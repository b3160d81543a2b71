/*
 * Holds a cached search result with its key and the time it was stored, so callers can tell when
 * it has gone stale.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import java.time.Duration
import java.time.LocalDateTime

data class FindParkingSearchCache<T>(
    val cacheKey: String,
    val cacheVal: AsyncState<T>,
    val cachedAt: LocalDateTime
) {
    /**
     * True only when more than two hours have passed, so an age of exactly two hours still counts
     * as fresh.
     */
    val expired: Boolean
        get() = Duration.between(
            cachedAt,
            LocalDateTime.now()
        ) > DEFAULT_CACHE_EXPIRY

    companion object {
        val DEFAULT_CACHE_EXPIRY: Duration = Duration.ofHours(2)
    }
}
