package au.com.dalrobex.cleanarchitectureapp.presentation.components.menus

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import au.com.dalrobex.cleanarchitectureapp.presentation.components.pills.DalroBexPill
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.separatorDefault

/**
 * Pill that shows the selected item's labelWhenSelected and opens a menu of every item's label.
 * Picking an item writes it to [selectedItem] first and then calls [onItemSelected], so the
 * callback already sees the new selection. The pill is muted while the first item, the "all"
 * choice, is selected and highlighted in the primary colour otherwise.
 */
@Composable
fun DalroBexDropDownPillMenu(
    selectedItem: MutableState<DropDownMenuItemModel>,
    items: List<DropDownMenuItemModel>,
    onItemSelected: (DropDownMenuItemModel) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    val isDefaultSelection = selectedItem.value == items.firstOrNull()

    // The menu anchors to this Box, so it opens under the pill.
    Box {
        DalroBexPill(
            label = selectedItem.value.labelWhenSelected,
            color = if (isDefaultSelection) {
                MaterialTheme.colorScheme.separatorDefault.copy(alpha = 0.4f)
            } else {
                MaterialTheme.colorScheme.primary
            },
            contentColor = if (isDefaultSelection) {
                MaterialTheme.colorScheme.onBackground
            } else {
                MaterialTheme.colorScheme.onPrimary
            },
            onClick = { expanded = true },
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(text = item.label) },
                    onClick = {
                        expanded = false
                        selectedItem.value = item
                        onItemSelected(item)
                    },
                )
            }
        }
    }
}
