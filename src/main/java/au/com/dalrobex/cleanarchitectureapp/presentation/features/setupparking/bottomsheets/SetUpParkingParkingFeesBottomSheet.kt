/*
 * Renders the body of a bottom sheet that lists parking fees: a centred bold heading and a
 * divider, then a rounded card with one row per fee. The public composable draws only the heading
 * and passes its arguments to a private list composable. That list composable draws an optional
 * caption, the fee rows and, when reminderOn is true, a reminder message under the card. The same
 * flag appends an asterisk to the last amount, tying it to that message. A preview renders a
 * sample call inside the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingFee
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryElevated
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

/**
 * label defaults to null, which hides the caption above the card; the other two arguments are
 * required.
 */
@Composable
fun SetUpParkingParkingFeesBottomSheet(
    label: String? = null,
    reminderOn: Boolean,
    parkingFees: List<ParkingFee>
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.price_details),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider()

        // The list composable takes its arguments in a different order (fees, flag, label), so
        // this positional call must keep that order.
        ParkingFeesList(parkingFees, reminderOn, label)
    }
}

@Composable
private fun ParkingFeesList(
    parkingFees: List<ParkingFee>, reminderOn: Boolean, label: String? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {

        // Only null hides the caption; an empty string still draws an empty Text plus the 4dp gap.
        if (label != null) {
            Text(
                text = label,
                modifier = Modifier.padding(start = 16.dp),
                color = MaterialTheme.colorScheme.labelSecondary,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
        }

        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.backgroundPrimaryElevated
        ) {
            Column {
                // Dividers go between rows, never above the first one, so three fees give two
                // dividers. An empty list still draws the rounded Surface, with no rows in it.
                parkingFees.forEachIndexed { index, feeItem ->
                    if (index != 0) {
                        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp), verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null title is shown as empty text rather than failing.
                        Text(
                            text = feeItem.title.orEmpty()
                        )

                        Spacer(modifier = Modifier.width(16.dp))

                        // The last fee is marked when the reminder note is shown below
                        val suffix = if (reminderOn && index == parkingFees.size - 1) {
                            "*"
                        } else {
                            ""
                        }

                        // weight(1f) gives the amount all the width left after the title and
                        // spacer, and TextAlign.End pushes it to the row's right edge. With
                        // reminderOn and three fees, index 2 equals size - 1, so "50" becomes
                        // "50*". A null amount on that row shows just "*".
                        Text(
                            text = feeItem.amount.orEmpty() + suffix,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
        }

        // The message is centred within the column and appears only together with the asterisk on
        // the last amount.
        if (reminderOn) {
            Text(
                text = stringResource(R.string.reminder_fee_message),
                modifier = Modifier
                    .padding(top = 16.dp, start = 16.dp, end = 16.dp, bottom = 0.dp)
                    .align(Alignment.CenterHorizontally),
                style = MaterialTheme.typography.labelMedium
            )
        }
        // This 48dp gap is added after the card whether or not the reminder message is shown.
        Spacer(modifier = Modifier.height(48.dp))
    }
}

/**
 * The sample sets a label, turns the reminder on and passes three fees, so the caption, the
 * dividers, the asterisk and the message all render.
 */
@DalroBexPreviews
@Composable
private fun SetUpParkingParkingFeesBottomSheetPreview() {
    DalroBexTheme {
        SetUpParkingParkingFeesBottomSheet(
            "Infographic text minm 20 caracte", true, listOf(
                ParkingFee("Parking fee", "5.50"),
                ParkingFee("Excess fee - after 1 hour", "10.20"),
                ParkingFee("Reminder fee - after 1 week", "50"),
            )
        )
    }
}
