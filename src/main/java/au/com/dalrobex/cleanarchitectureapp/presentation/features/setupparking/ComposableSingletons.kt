/*
 * Keeps one composable lambda that shows the parking set-up screen with mock parameters and a
 * snackbar state that is remembered across recompositions.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

internal object ComposableSingletonsSetUpParkingScreenKt {
  /**
   * Declared as var, so other code can replace the lambda while the program runs.
   */
  internal var lambda_1: @Composable () -> Unit = {
    val snackbarHostState = remember { SnackbarHostState() }
    SetUpParkingScreen(SetUpParkingScreenParams.MOCK, snackbarHostState)
  }
}
