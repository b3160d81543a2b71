package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.separatorDefault

/**
 * Empty composable: filling a slot with it draws nothing.
 */
internal val WheelPickerDefaultsLambda1: @Composable () -> Unit = { }

object WheelPickerDefaults {
    /**
     * Full picker size. WheelPicker shows five rows, so each row is 40dp high; pickers that hold
     * several wheels give each wheel a third of the width.
     */
    val size = DpSize(width = 300.dp, height = 200.dp)

    /**
     * WheelPicker pads its list by two rows at each end, so the item whose top sits at the list's
     * scroll position is the one in the centre row. Once more than half of that item has scrolled
     * away, the next item is the one closest to the centre. The result stays within the list,
     * and is 0 for an empty list.
     */
    fun calculateSnappedItemIndex(lazyListState: LazyListState): Int {
        val layoutInfo = lazyListState.layoutInfo
        val itemHeight = layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
        var index = lazyListState.firstVisibleItemIndex
        if (itemHeight > 0 && lazyListState.firstVisibleItemScrollOffset > itemHeight / 2) {
            index++
        }
        return index.coerceAtMost(layoutInfo.totalItemsCount - 1).coerceAtLeast(0)
    }

    /**
     * Filled rounded band behind the centre row, one fifth of [size]'s height and its full width,
     * marking the selected item.
     */
    @Composable
    fun Background(size: DpSize) {
        Surface(
            modifier = Modifier.size(width = size.width, height = size.height / 5),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.separatorDefault.copy(alpha = 0.4f),
            content = {},
        )
    }

    /**
     * Two separator lines at the top and bottom edge of the centre row, leaving the row itself
     * unfilled.
     */
    @Composable
    fun selectorOverlay(size: DpSize) {
        val lineColor = MaterialTheme.colorScheme.separatorDefault
        Column(
            modifier = Modifier.size(width = size.width, height = size.height / 5),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            HorizontalDivider(color = lineColor)
            HorizontalDivider(color = lineColor)
        }
    }

    /**
     * One wheel row: the text on a single line. A null [style] uses titleMedium.
     */
    @Composable
    fun Item(text: String, style: TextStyle? = null) {
        Text(
            text = text,
            style = style ?: MaterialTheme.typography.titleMedium,
            maxLines = 1,
        )
    }
}
