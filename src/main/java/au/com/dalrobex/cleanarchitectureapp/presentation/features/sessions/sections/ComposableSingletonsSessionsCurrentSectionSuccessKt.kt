/*
 * Holds two composable lambdas as object fields, so the same instances are reused rather than
 * rebuilt on each use. One draws an outlined info icon, and the other renders the current-section
 * success view with mock data.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

public object ComposableSingletonsSessionsCurrentSectionSuccessKt {
  /**
   * The second argument is the icon's content description, read from string resources during
   * composition.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(Icons.Outlined.Info, stringResource(R.string.information))
  }

  /**
   * Passes a mock session list and five empty callbacks, so nothing here reacts to input. Each run
   * creates a new scope on Dispatchers.IO for the mock builder.
   */
  internal val lambda_2: @Composable () -> Unit = {
    SessionsCurrentSectionSuccess(400.dp, SessionInfoUIModel.Companion.getMockListWithScope(CoroutineScope(Dispatchers.IO)),
        {  }, {  }, {  }, {  }, {  })
  }
}
