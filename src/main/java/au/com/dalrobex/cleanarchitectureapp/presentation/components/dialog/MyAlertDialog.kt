/*
 * Shows a Material 3 alert dialog driven by an AlertDialogData holder, which supplies the
 * visibility flag, title, Markdown message, button labels as string resource IDs and optional
 * click callbacks. The dialog is composed only while openDialog.value is true. Both buttons and an
 * outside dismissal end with closeAndClearText on the holder. A preview shows it with default data
 * forced open.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun MyAlertDialog(
    alertDialogData: AlertDialogData
) {
    if (alertDialogData.openDialog.value) {
        // Each button handler invokes its optional callback first and then closeAndClearText, so a
        // null callback just closes.
        AlertDialog(
            onDismissRequest = alertDialogData::closeAndClearText,
            confirmButton = {
                TextButton(
                    onClick = {
                        alertDialogData.positiveButtonOnClick?.invoke()
                        alertDialogData.closeAndClearText()
                    }
                ) {
                    Text(
                        text = stringResource(alertDialogData.positiveButtonTextResId),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            },
            dismissButton = {
                alertDialogData.negativeButtonTextResId?.let { textResId ->
                    TextButton(
                        onClick = {
                            alertDialogData.negativeButtonOnClick?.invoke()
                            alertDialogData.closeAndClearText()
                        }
                    ) {
                        // Reached only when negativeButtonTextResId is non-null; otherwise only
                        // the confirm button shows.
                        Text(text = stringResource(textResId))
                    }
                }
            },
            title = {
                if (alertDialogData.getTitle().isNotEmpty()) {
                    // An empty title leaves the title slot blank.
                    Text(text = alertDialogData.getTitle())
                }
            },
            text = {
                // Message text
                if (alertDialogData.getMessage().isNotBlank()) {
                    // The message is skipped when blank, so a message of only spaces shows no
                    // body; otherwise it is drawn as Markdown at 90% of the available width.
                    MarkdownText(
                        markdown = alertDialogData.getMessage(),
                        modifier = Modifier.fillMaxWidth(0.9f),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}

@Preview
@Composable
private fun MyDialog0ParamPreview() {
    DalroBexTheme {
        MyAlertDialog(
            alertDialogData = AlertDialogData().apply {
                // Forcing the flag true makes the preview draw the dialog.
                openDialog.value = true
            }
        )
    }
}
