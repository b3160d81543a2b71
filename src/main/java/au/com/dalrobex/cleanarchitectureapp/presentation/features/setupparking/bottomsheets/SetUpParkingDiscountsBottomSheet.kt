/*
 * Renders the body of a bottom sheet for a single discount: a centred title, then issuer, expiry
 * and details rows, then a remove button. The title, issuer and expiry are read directly from
 * DiscountInfo, while the details text comes from getDetailsAsBulletPointString. The composable
 * keeps no state of its own. Its only output is onRemoveDiscountClicked, which is passed unchanged
 * as the button's click handler, so removing the discount and closing the sheet are left to the
 * caller.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.text.DalroBexTextLabelColumn
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.DiscountInfo

@Composable
fun SetUpParkingDiscountsBottomSheet(
    discountInfo: DiscountInfo,
    onRemoveDiscountClicked: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is centred across the full width with 16.dp of horizontal inset and no
        // vertical padding, so the only gap below it is the 8.dp spacer.
        Text(
            text = discountInfo.title,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        // This first divider spans the full width to separate the title from the rows. The
        // dividers between rows start 16.dp in, lining up with the rows' own 16.dp padding.
        HorizontalDivider()
        DalroBexTextLabelColumn(
            label = stringResource(R.string.issuer),
            text = discountInfo.issuer,
            paddingValues = PaddingValues(16.dp)
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp)
        )
        DalroBexTextLabelColumn(
            label = stringResource(R.string.expiry),
            text = discountInfo.expiry,
            paddingValues = PaddingValues(16.dp)
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp)
        )
        // The details row has no divider after it, so the remove button follows it directly.
        DalroBexTextLabelColumn(
            label = stringResource(R.string.details),
            text = discountInfo.getDetailsAsBulletPointString(),
            paddingValues = PaddingValues(16.dp)
        )
        DalroBexPrimaryButton(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp),
            text = stringResource(R.string.remove),
            icon = Icons.Outlined.Delete,
            onClick = onRemoveDiscountClicked
        )
        // Leaves 48.dp of empty space below the button, the same bottom gap the
        // permitted-durations sheet gets from its Column padding.
        Spacer(modifier = Modifier.height(48.dp))
    }
}
