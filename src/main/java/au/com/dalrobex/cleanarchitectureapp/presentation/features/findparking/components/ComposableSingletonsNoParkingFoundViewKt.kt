/*
 * Holds one composable lambda that renders NoParkingFoundView with no arguments.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.runtime.Composable

object ComposableSingletonsNoParkingFoundViewKt {
  internal var lambda_1: @Composable () -> Unit = {
    NoParkingFoundView()
  }
}
