/*
 * A collapsible menu card: an optional label sits above a rounded, clipped surface holding a
 * headline row, and a remembered boolean shows or hides the caller's list items beneath that row
 * with animation. The only control is the trailing box of the headline row, which flips the flag
 * on each click. The trailing slot shows arrow icons that follow the flag unless the caller passes
 * its own menu content. A themed preview shows the card with three items.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.icons.DalroBexIcon
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase

/**
 * Only headlineContent and listItems are required, and a null label adds no label text at all.
 */
@Composable
fun DalroBexMenuList(
    label: String? = null,
    leadingContent: @Composable (() -> Unit)? = null,
    headlineContent: @Composable () -> Unit,
    supportingContent: @Composable (() -> Unit)? = null,
    menuContent: @Composable (() -> Unit)? = null,
    listItems: List<@Composable () -> Unit>,
) {
    // Each card keeps its own flag, which starts false, so the list is hidden until the first
    // click.
    var showList by remember { mutableStateOf(value = false) }

    // Shows an up arrow while the list is open and a down arrow while it is closed.
    val defaultMenu = @Composable {
        if (showList) DalroBexIcon(
            icon = Icons.Default.KeyboardArrowUp,
            contentDescription = "Arrow Up",
        )
        else DalroBexIcon(
            icon = Icons.Default.KeyboardArrowDown,
            contentDescription = "Arrow Down",
        )
    }
    // Caller content replaces the arrows entirely and is not given showList, so it cannot follow
    // the open or closed state unless the caller tracks it separately.
    val decoratedMenuContent = menuContent ?: defaultMenu

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Label
        label?.let {
            // The label has a fixed 24dp height, 8dp of which is bottom padding, and its start
            // padding is set from DalroBexDimensions.defaultPadding.
            Text(
                text = label,
                modifier = Modifier
                    .height(24.dp)
                    .padding(
                        start = DalroBexDimensions.defaultPadding,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 8.dp,
                    ),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Clipping comes before the background so the fill follows the rounded shape; in the
        // reverse order the square corners would be painted.
        Column(
            modifier = Modifier
                .clip(shape = DalroBexDimensions.listRoundedCornerShape)
                .background(color = MaterialTheme.colorScheme.getBackgroundPrimaryBase()),
        ) {
            // Menu item
            DalroBexListItem(
                showDivider = false,
                headlineContent = headlineContent,
                supportingContent = supportingContent,
                leadingContent = leadingContent,
                trailingContent = {
                    Box(
                        modifier = Modifier.clickable { showList = !showList },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The click handler sits on the wrapping Box, so custom menu content
                        // toggles the list exactly as the default arrows do.
                        decoratedMenuContent()
                    }
                },
            )

            // List
            AnimatedVisibility(visible = showList) {
                // The Divider's 40dp start inset matches the dividerStartPadding passed below, so
                // the separators line up on the same left edge.
                Column(modifier = Modifier) {
                    Divider(
                        modifier = Modifier.padding(start = 40.dp),
                    )

                    DalroBexList(
                        dividedList = false,
                        dividerStartPadding = 40.dp,
                        listItems = listItems,
                    )
                }
            }
        }
    }
}

@DalroBexPreviews
@Composable
fun DalroBexMenuListPreview() {
    DalroBexTheme {
        // With menuContent left out, the preview shows the default down arrow and a closed list.
        DalroBexMenuList(
            label = "Label",
            headlineContent = { Text(text = "Headline") },
            supportingContent = { Text(text = "Supporting") },
            leadingContent = { DalroBexIcon(icon = Icons.Default.List, contentDescription = "List") },
            listItems = listOf(
                {DalroBexListItem(headlineContent = { Text("List 1") })},
                {DalroBexListItem(headlineContent = { Text("List 2") })},
                {DalroBexListItem(headlineContent = { Text("List 3") })},
            )
        )
    }
}
