/*
 * Keeps three composable lambdas as object fields so each is created once. Two are lazy-list item
 * bodies that show loading views, and the third renders the history section with empty callbacks.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.sections

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexPaginationLoadingView

public object ComposableSingletonsSessionsHistorySectionKt {
  /**
   * The LazyItemScope receiver lets this be used directly as the content of a lazy-list item.
   */
  internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
    DalroBexLoadingView(Modifier.fillMaxSize())
  }

  /**
   * Has the same item-body shape as lambda_1 but passes no modifier.
   */
  internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
    DalroBexPaginationLoadingView()
  }

  /**
   * All three callbacks do nothing, so this instance responds to no events.
   */
  internal val lambda_3: @Composable () -> Unit = {
    SessionsHistorySection({  }, {  }, {  })
  }
}
