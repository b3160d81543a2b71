/*
 * Shows a zone's maximum stay as one list row, with a card icon, the label "Stay" and, when
 * present, the duration text as a second line. It draws nothing when the info is null or maxStay
 * is an empty string. The preview renders one sample inside the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.components.list.DalroBexListItem
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun ZoneInfoStay(info: ZoneStayInfo?) {
    if (info == null) return
    // An empty maxStay hides the whole row even when duration has text, so ZoneStayInfo(maxStay =
    // "", duration = "5 min") draws nothing.
    if (info.maxStay.isEmpty()) return

    // When duration is empty, null is passed instead of a lambda that shows an empty Text.
    val supporting: (@Composable () -> Unit)? =
        if (info.duration.isNotEmpty()) {
            { Text(info.duration) }
        } else null

    DalroBexListItem(
        label = "Stay",
        headlineContent = { Text(info.maxStay) },
        supportingContent = supporting,
        leadingContent = {
            Icon(
                painter = painterResource(id = R.drawable.ic_card),
                contentDescription = "Maximum stay",
            )
        },
    )
}

/**
 * All three previews run the same body with the same sample. Only their names, device and width
 * differ.
 */
@Preview(name = "Both", showBackground = true)
@Preview(name = "Car only", showBackground = true, device = "id:pixel_4", widthDp = 200)
@Preview(name = "Motorcycle only", showBackground = true, device = "id:pixel_4", widthDp = 200)
@Composable
private fun ZoneInfoStayPreview() {
    DalroBexTheme {
        Column {
            // Both fields are set, so the row shows "2 hours" as the headline and the duration as
            // the supporting line.
            ZoneInfoStay(info = ZoneStayInfo(maxStay = "2 hours", duration = "5 min (m'cycle)"))
        }
    }
}
