/*
 * Shows the Compose Loading screen inside a fragment by returning a ComposeView whose content is
 * set when the view is created.
 */
package au.com.dalrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.fragment.app.Fragment
import au.com.dalrobex.cleanarchitectureapp.presentation.features.splash.Loading

class LoadingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            Loading(
                modifier = Modifier
                    .testTag("loading_screen")
                    .semantics { testTagsAsResourceId = true },
            )
        }
    }
}
