/*
 * Renders a bottom sheet where the user toggles parking reminders and then applies them. Each
 * Reminder supplies its own labels and on/off state, and toggling a row writes straight back into
 * that state, so whoever holds the list sees the change without a callback. Apply only invokes
 * onApplyClicked, and reading the reminder states afterwards is up to the caller. A fee guide link
 * opens a URL taken from stored preferences.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets

import android.content.Context.MODE_PRIVATE
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexSwitchWithLabel
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.Reminder
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.helper.Utils

@Composable
fun SetUpParkingRemindersBottomSheet(reminders: List<Reminder>, onApplyClicked: () -> Unit) {

    // Captured during composition because the click handler below runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.set_reminders),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider()
        // Adds one switch row and divider per reminder, in list order; an empty list leaves only
        // the title, the fee guide link and the button.
        reminders.forEach { reminder ->
            DalroBexSwitchWithLabel(
                modifier = Modifier.padding(16.dp),
                switchState = reminder.isOn,
                mainLabel = reminder.title,
                subLabel = reminder.subtitle,
                onCheckedChanged = remember(reminder) {
                    {
                        // Writes into the same isOn object that is passed as switchState, so the
                        // switch redraws from it; remember(reminder) keeps one lambda per reminder
                        // across recompositions.
                        reminder.isOn.value = it
                    }
                }
            )
            // The divider is inset at the start only, so it lines up with the row content and runs
            // to the right edge.
            HorizontalDivider(modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 0.dp, bottom = 0.dp))
        }
        Text(
            text = stringResource(R.string.fee_guide_title),
            modifier = Modifier
                .padding(16.dp)
                .clickable {
                    // The URL is read on each tap rather than at composition, so a value saved
                    // later to the userDetails preferences is still picked up; if no FeeGuideURL
                    // key is stored, the FeeGuideURLDefault string resource is used.
                    val sharedPreferences = context.getSharedPreferences("userDetails", MODE_PRIVATE)
                    val feeGuideURL = sharedPreferences.getString(
                        "FeeGuideURL", context.resources.getString(R.string.FeeGuideURLDefault)
                    )

                    // Launches with startActivity whatever Utils.HandleURL builds from the URL,
                    // the context and the "Fee Guide" label.
                    context.startActivity(Utils.HandleURL(feeGuideURL,context, "Fee Guide"))
                },
            color = colorResource(id = R.color.blue_label_accent),
            style = MaterialTheme.typography.labelMedium
        )

        DalroBexPrimaryButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = stringResource(R.string.apply),
            onClick = onApplyClicked
        )

        Spacer(modifier = Modifier.height(48.dp))
    }
}

@DalroBexPreviews
@Composable
private fun SetUpParkingRemindersBottomSheetPreview() {
    DalroBexTheme {
    }
}
