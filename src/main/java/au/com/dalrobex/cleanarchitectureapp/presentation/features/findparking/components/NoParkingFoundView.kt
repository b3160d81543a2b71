/*
 * Shows an empty-result message: a parking icon, a bold centred title and a secondary-coloured
 * body message, stacked in a padded column. Title and message default to string resources, so
 * callers can supply other text and keep the same layout. The preview renders the defaults inside
 * the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material3.Icon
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
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

/**
 * The defaults are read with stringResource at composition time, so they follow the current
 * configuration's locale.
 */
@Composable
fun NoParkingFoundView(
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.no_parking_found_nearby),
    message: String = stringResource(R.string.no_parking_found_message)
) {
    // The padding is chained after the caller's modifier, so it sits inside any size or background
    // the caller set.
    Column(
        modifier = modifier.padding(48.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        // A null contentDescription makes screen readers skip the icon, which only decorates the
        // title below it.
        Icon(imageVector = Icons.Default.LocalParking, contentDescription = null)

        Spacer(modifier = Modifier.height(16.dp))

        // The title sets no style, so it takes the surrounding text style and changes only the
        // weight.
        Text(
            text = title,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = message,
            color = MaterialTheme.colorScheme.labelSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@DalroBexPreviews
@Composable
private fun NoParkingFoundViewPreview() {
    DalroBexTheme {
        NoParkingFoundView()
    }
}
