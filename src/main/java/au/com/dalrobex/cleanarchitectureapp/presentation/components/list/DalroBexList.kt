/*
 * Renders a vertical list of caller-supplied composable rows, optionally headed by a text label,
 * inside a container filled with a theme background color and shaped by the rounded flag. Each row
 * sits in a full-width box with a minimum height, and thin dividers separate consecutive rows. A
 * preview shows three text rows under a label inside the app theme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.roundedShape

/**
 * paddingLeft is shared by the label, every row and every divider, so they all start at the same
 * left edge. Rows appear in list order, and an empty listItems leaves only the label, if any,
 * above an empty container.
 */
@Composable
fun DalroBexList(
    label: String? = null,
    rounded: Boolean = true,
    paddingLeft: Dp = DalroBexDimensions.defaultPadding,
    listItems: List<@Composable () -> Unit>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null label emits nothing, so no space is reserved above the list.
        label?.let {
            // Height is set before padding, so the 24dp includes the 8dp bottom padding and leaves
            // 16dp for the text.
            Text(
                text = it,
                modifier = Modifier
                    .height(24.dp)
                    .padding(
                    start = paddingLeft,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 8.dp,
                ),
                style = MaterialTheme.typography.labelMedium
            )
        }
        // roundedShape comes before background in the modifier chain, so whatever shape it applies
        // wraps the background fill.
        Column(
            modifier = Modifier
                .roundedShape(rounded, DalroBexDimensions.listRoundedCornerShape)
                .background(MaterialTheme.colorScheme.getBackgroundPrimaryBase()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // heightIn precedes padding, so defaultListItemHeight is the minimum total row height
            // with the 8dp top and bottom padding counted inside it.
            listItems.forEachIndexed { index, item ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = DalroBexDimensions.defaultListItemHeight)
                        .padding(
                            start = paddingLeft,
                            top = 8.dp,
                            end = 0.dp,
                            bottom = 8.dp
                        ),
                    contentAlignment = Alignment.CenterStart
                ) {
                    item()
                }
                // Dividers go only between rows: with three items, indices 0 and 1 get one and
                // index 2, the lastIndex, does not, giving two.
                if (index != listItems.lastIndex) {
                    // Indenting by paddingLeft lines the divider up with the row content while it
                    // still runs to the right edge.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = paddingLeft)
                    )
                }
            }
        }
    }
}

/**
 * The preview leaves rounded and paddingLeft at their defaults.
 */
@Preview(showBackground = true)
@Composable
fun DalroBexListPreview() {
    DalroBexTheme {
        DalroBexList(
            label = "Pets",
            listItems = listOf(
                { Text("Item 1") },
                { Text("Item 2") },
                { Text("Item 3") }
            )
        )
    }
}
