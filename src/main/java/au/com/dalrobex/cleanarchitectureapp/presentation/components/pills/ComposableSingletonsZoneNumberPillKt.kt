/*
 * Provides a composable lambda that renders ZoneNumberPill with a fixed eight-digit sample number.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.pills

import androidx.compose.runtime.Composable

object ComposableSingletonsZoneNumberPillKt {
    // Preview content for ZoneNumberPill
    internal val lambda1: @Composable () -> Unit = {
        ZoneNumberPill(zoneNumber = "12345678")
    }
}
