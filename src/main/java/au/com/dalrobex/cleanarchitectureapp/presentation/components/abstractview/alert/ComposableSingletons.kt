package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert

import androidx.compose.runtime.Composable

import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource

/**
 * Object-level val, so this lambda is created once and shared by every caller.
 */
object ComposableSingletons {
  // Sample alert with a title and a message; dismissing it does nothing
  internal val `lambda-1`: @Composable () -> Unit = {
    DalroBexAlertComposable(
      DalroBexAlert(title = TextSource.Str("Title"), message = TextSource.Str("Message")),
      {},
    )
  }
}
