/*
 * Renders one tappable search-result row for a parking place: a name string built from the search
 * term and rendered as markdown, a smaller secondary-coloured address-and-distance line, and a
 * divider underneath. The whole row hands its model back through the caller's click callback, and
 * a preview shows a sample model under the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingPlaceUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

import com.google.android.gms.maps.model.LatLng
import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun FindParkingPlaceItem(
    findParkingPlaceUIModel: FindParkingPlaceUIModel,
    searchTerm: String,
    onPlaceClicked: (FindParkingPlaceUIModel) -> Unit,
) {
    // The clickable modifier sits on the outer column, so taps on the padded text and on the
    // divider area all invoke the callback with this same model.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                onPlaceClicked(findParkingPlaceUIModel)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // The model builds a markdown string from the search term, which is why it goes to
            // MarkdownText; a plain Text would show any markdown syntax literally.
            val partiallyBoldDisplayPlaceName = findParkingPlaceUIModel.getPartiallyBoldDisplayPlaceName(searchTerm)

            MarkdownText(
                markdown = partiallyBoldDisplayPlaceName,
            )

            Spacer(modifier = Modifier.height(8.dp))

            val addressPlusDistanceDisplayText = findParkingPlaceUIModel.addressPlusDistanceDisplayText

            Text(
                text = addressPlusDistanceDisplayText,
                color = MaterialTheme.colorScheme.getLabelSecondary(),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The divider sits outside the padded inner column, so it reaches the row's end edge and
        // is inset only at the start by 16dp, lining up with the text above.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                ),
        )
    }
}

/**
 * The search term equals the full place name, so the preview shows the case where the term covers
 * the whole name.
 */
@DalroBexPreviews
@Composable
private fun FindParkingPlaceItemPreview() {
    DalroBexTheme {

        FindParkingPlaceItem(
            findParkingPlaceUIModel = FindParkingPlaceUIModel(
                name = "Parkerville Circuit",
                address = "Sydney NSW 2000",
                coords = LatLng(-33.8687, 151.2093),
                distance = "1.0",
            ),
            searchTerm = "Parkerville Circuit",
            onPlaceClicked = {},
        )
    }
}
