/*
 * Shows a DalroBexAlert as a Material 3 dialog whose title, message and button labels are read
 * from the alert's TextSource fields. Confirming, pressing dismiss or dismissing from outside each
 * runs the alert's matching optional callback first and then onDispose, so the caller can drop the
 * alert from its state. The message is passed through KotlinUtils.addLinks and rendered as
 * Markdown.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.utils.KotlinUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun DalroBexAlertComposable(
    alert: DalroBexAlert,
    onDispose: () -> Unit
) {
    val customSurface = MaterialTheme.colorScheme.surface

    // onDispose still runs when alert.onDismiss is null, so dismissing from outside closes a
    // confirm-only alert too.
    AlertDialog(
        onDismissRequest = {
            alert.onDismiss?.invoke()
            onDispose()
        },
        confirmButton = {
            TextButton(onClick = {
                alert.onConfirm?.invoke()
                onDispose()
            }) {
                Text(TextSource.asString(alert.confirmText), color = MaterialTheme.colorScheme.primary)
            }
        },
        dismissButton = {
            // The dismiss button is only shown when the alert has a dismiss action
            val onDismiss = alert.onDismiss
            if (onDismiss != null) {
                // The captured local is known to be non-null here, so the callback is called
                // directly.
                TextButton(onClick = {
                    onDismiss.invoke()
                    onDispose()
                }) {
                    Text(TextSource.asString(alert.dismissText))
                }
            }
        },
        title = {
            Text(TextSource.asString(alert.title))
        },
        text = {
            MarkdownText(
                markdown = KotlinUtils.addLinks(TextSource.asString(alert.message)),
                modifier = Modifier.fillMaxWidth(0.9f),
                style = MaterialTheme.typography.bodyLarge
            )
        },
        containerColor = customSurface
    )
}

@Composable
@Preview
private fun DalroBexAlertComposablePreview() {
    DalroBexTheme {
    }
}
