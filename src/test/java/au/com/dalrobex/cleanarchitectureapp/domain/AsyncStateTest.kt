/*
 * Checks the AsyncState helpers: which states count as failures, and that transform maps only a
 * Success value and returns an Error unchanged. It also checks that the flow operators onSuccess
 * and onFailure run their callbacks only for matching states without removing any state from the
 * flow. Finally it checks that DateValidators.onlyFutureDates rejects a time equal to now.
 */
package au.com.dalrobex.cleanarchitectureapp.domain

import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getSuccessStateOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.isFailure
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onFailure
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.onSuccess
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.transform
import au.com.dalrobex.cleanarchitectureapp.domain.utils.DateValidators
import java.util.Date
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AsyncStateTest {

    @Test
    fun failureAndTransformRules() {
        val error = AsyncState.Error(500, "down", null)
        assertTrue(error.isFailure())
        assertTrue(AsyncState.Offline.isFailure())
        assertFalse(AsyncState.Loading.isFailure())
        assertFalse(AsyncState.Success(1).isFailure())
        assertEquals(AsyncState.Success("2"), AsyncState.Success(2).transform { it.toString() })
        // The cast gives the Error a type parameter so transform can take an Int lambda; the
        // lambda is not applied and an equal Error comes back.
        assertEquals(error, (error as AsyncState<Int>).transform { it * 2 })
        assertNull(error.getSuccessStateOrNull())
    }

    @Test
    fun flowCallbacksSeeOnlyTheirStates() = runBlocking {
        val successes = mutableListOf<Int>()
        val failures = mutableListOf<AsyncState<Int>>()
        // Loading is neither a success nor a failure, so it reaches neither list.
        val states = flowOf(AsyncState.Loading, AsyncState.Success(3), AsyncState.Offline)
            .onSuccess { successes += it }
            .onFailure { failures += it }
            .toList()
        // All three states still reach toList, so the callbacks observe the states without
        // filtering them.
        assertEquals(3, states.size)
        assertEquals(listOf(3), successes)
        assertEquals(listOf<AsyncState<Int>>(AsyncState.Offline), failures)
    }

    @Test
    fun onlyStrictlyFutureDatesPass() {
        // Worked example: now is 1,000,000 ms; 1,000,001 passes by one millisecond, while the same
        // instant fails.
        val now = Date(1_000_000L)
        assertTrue(DateValidators.onlyFutureDates(1_000_001L, now))
        assertFalse(DateValidators.onlyFutureDates(1_000_000L, now))
    }
}
