/*
 * Runs the held FlingBehavior's fling from inside a ScrollScope receiver, always starting with an
 * initial velocity of 1f.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope

private class FlingAction(private val flingBehavior: FlingBehavior) {
    suspend fun ScrollScope.fling() {
        with(flingBehavior) {
            performFling(1f)
        }
    }
}
