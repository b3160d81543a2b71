/*
 * Draws a dismissable notice as one composable. A Surface supplies the inverse colours, rounded
 * corners and shadow, and a Row inside it splits the card into a text column that takes the spare
 * width and a close button on the right. Showing and removing the card is left to the caller,
 * which must stop composing it once onClose runs.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundInverse
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelInverse

/**
 * Toast card in the inverse colours: a bold [title] over [message], with a close button that calls
 * [onClose]. It spans the width less 16dp each side and does not hide itself.
 */
@Composable
fun DalroBexCustomToastView(
    title: String,
    message: String,
    onClose: () -> Unit,
) {
    // The padding comes after fillMaxWidth and before the Surface's own background, so it acts as
    // an outer margin around the card. Setting contentColor lets both texts and the close icon
    // take labelInverse without colours of their own.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.backgroundInverse,
        contentColor = MaterialTheme.colorScheme.labelInverse,
        shadowElevation = 4.dp,
    ) {
        // There is no end padding because the IconButton's own touch area gives the space at the
        // right edge. Top alignment keeps the button level with the title when the message wraps
        // onto several lines.
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the column whatever width the button leaves, so long text wraps
            // instead of pushing the button off the card. The 4dp top padding drops the text
            // slightly below the button's top edge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 4.dp),
            ) {
                // Neither text limits its lines, so a long title or message makes the card taller.
                Text(text = title, fontWeight = FontWeight.Bold)
                Text(text = message, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onClose) {
                // Unlike a decorative icon, this one has a description, because it is the button's
                // only label for screen readers.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.close_button_content_desc),
                )
            }
        }
    }
}
