/*
 * Renders an inline retry block for a failed page load: the caller's error message centered in the
 * theme's error color, an 8 dp gap, then a tertiary "retry" button that forwards clicks to
 * onRetry. It keeps no state of its own, so the caller must drop this view once the retry
 * succeeds. The column fills the available width so that its children center horizontally within
 * the parent rather than within their own width.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.errors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexTertiaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun DalroBexPaginationErrorView(
    errorMessage: String,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Center alignment keeps long messages that wrap onto several lines centered under one
        // another.
        Text(
            text = errorMessage,
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Zero content padding keeps the button compact, so the retry label sits close under the
        // message.
        DalroBexTertiaryButton(
            label = stringResource(id = R.string.retry),
            contentPaddingValues = PaddingValues(0.dp),
            onClick = onRetry
        )
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexPaginationErrorViewPreview() {
    DalroBexTheme {
        // The preview passes a fixed English message and a no-op retry handler.
        DalroBexPaginationErrorView("Unable to load data. Please check your internet connection and try again.") { }
    }
}
