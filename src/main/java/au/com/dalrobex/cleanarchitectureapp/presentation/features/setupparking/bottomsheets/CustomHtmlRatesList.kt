package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase

/**
 * Rates given as an HTML fragment, laid out like DalroBexListWithIcon: [title] as the label above
 * a rounded card with an info icon. The HTML is rendered as styled text, so bold, italics, line
 * breaks and links show, while layout tags such as tables are reduced to their text. Unlike the
 * list, the card grows to fit the text instead of using fixed row heights.
 */
@Composable
fun CustomHtmlRatesList(
    title: String,
    htmlContent: String,
) {
    val rates = remember(htmlContent) { AnnotatedString.fromHtml(htmlContent) }
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            modifier = Modifier
                .height(24.dp)
                .padding(start = DalroBexDimensions.defaultPadding, bottom = 8.dp),
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape = DalroBexDimensions.listRoundedCornerShape)
                .background(MaterialTheme.colorScheme.backgroundPrimaryBase)
                .padding(DalroBexDimensions.defaultPadding),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(Icons.Outlined.Info, contentDescription = null)
            Spacer(Modifier.width(DalroBexDimensions.defaultPadding))
            Text(text = rates, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
