/*
 * Draws an optional label above a rounded card that holds one leading icon beside a vertical stack
 * of caller-supplied rows. The card is a Row: a square, centred box for the icon, then a Column
 * that gives each item a fixed-height slot, with dividers between slots. Sizes, shape and
 * background all come from the theme helpers, so the icon box and every item slot share the same
 * list-item height.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase

/**
 * @param label the label for the top of the list
 * @param leadingIcon the leading composable that is placed inside a centered box
 * @param listItems the list of composables that build each item in the list
 */
@Composable
fun DalroBexListWithIcon(
    label: String? = null,
    leadingIcon: @Composable () -> Unit,
    listItems: List<@Composable () -> Unit>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null label emits nothing and reserves no space, so the card starts at the top of the
        // column.
        label?.let {
            // The 8dp bottom padding sits inside the fixed 24dp height, which leaves 16dp for the
            // text itself.
            Text(
                text = label,
                modifier = Modifier
                    .height(24.dp)
                    .padding(start = DalroBexDimensions.defaultPadding, bottom = 8.dp),
                style = MaterialTheme.typography.labelMedium
            )
        }
        // Clip comes before background so the fill is drawn inside the rounded shape; swapping
        // them would paint square corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape = DalroBexDimensions.listRoundedCornerShape)
                .background(getBackgroundPrimaryBase(colorScheme = MaterialTheme.colorScheme)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The box is as tall as a list item, so its padding is reduced so the icon itself sits at the default padding
            Box(
                modifier = Modifier
                    .padding(horizontal = DalroBexDimensions.defaultPadding - ((DalroBexDimensions.defaultListItemHeight - DalroBexDimensions.defaultIconSize) / 2))
                    .size(size = DalroBexDimensions.defaultListItemHeight),
                contentAlignment = Alignment.Center
            ) {
                // For example, with 16dp default padding, a 48dp item height and a 24dp icon, the
                // box gets 4dp padding and the centred icon starts at 4 + 12 = 16dp; an icon of
                // another size will not line up this way.
                leadingIcon()
            }
            // With no width modifier this column takes the row width left after the icon box,
            // which each item slot then fills.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty list leaves this column empty, so the card is only as tall as the icon
                // box.
                listItems.forEachIndexed { index, item ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(DalroBexDimensions.defaultListItemHeight),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        item()
                    }
                    // Dividers go only between items: one item gets none, and three items get two.
                    if (index != listItems.lastIndex) {
                        Divider()
                    }
                }
            }
        }

    }
}

/**
 * The preview passes a single item, so it shows no divider.
 */
@Preview
@Composable
fun DalroBexListWithIconPreview() {
    DalroBexTheme {
        Column {
            DalroBexListWithIcon(
                label = "Phone Number",
                leadingIcon = { Text(text = "!") },
                listItems = listOf(
                    {
                        Text(text = "Phone Number")
                    }
                )
            )
        }
    }
}
