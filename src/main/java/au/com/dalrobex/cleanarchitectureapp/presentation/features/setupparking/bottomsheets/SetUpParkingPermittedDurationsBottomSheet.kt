/*
 * Renders the body of a bottom sheet that lists the durations a zone permits parking for. It shows
 * a centred title, a divider and a fixed intro sentence, followed by one text item per duration.
 * The strings are displayed exactly as given and in list order, with no formatting or sorting.
 * Each string is wrapped in its own composable lambda and handed to DalroBexList.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.components.list.DalroBexList
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions

@Composable
fun SetUpParkingPermittedDurationsBottomSheet(permittedDurations: List<String>) {
    // An empty list emits nothing at all, not even the title, so the caller gets an empty sheet
    // body rather than a header with no rows.
    if (permittedDurations.isNotEmpty()) {
        // Top padding is zero so the title starts at the top of the content, and the 48.dp bottom
        // padding leaves space below the last duration.
        Column(
            modifier = Modifier.fillMaxWidth().padding(
                top = 0.dp,
                start = DalroBexDimensions.defaultPadding,
                end = DalroBexDimensions.defaultPadding,
                bottom = 48.dp
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.permitted_durations),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
            HorizontalDivider()
            Text(
                text = "This zone allows parking for the following durations",
                style = MaterialTheme.typography.bodySmall
            )
            // DalroBexList adds no spacing between items, so durations sit packed together. The
            // Column's 8.dp spacedBy applies only between the title, divider, intro text and this
            // list.
            DalroBexList(
                listItems = permittedDurations.map {
                    // Each lambda captures its own string, so the list has exactly one item per
                    // duration. For example, ["30 min", "1 hour"] becomes two Text items in that
                    // order.
                    @Composable { Text(text = it) }
                }
            )
        }
    }
}
