/*
 * Draws a snapping vertical wheel: a lazy list of count rows, five rows tall, padded so the first
 * and last rows can reach the centre. A coroutine watches the scroll offset and turns it into the
 * index of the centred row. On each new index it gives a haptic tick, stores the index in
 * selectedState and calls onScrollChanged, scrolling to any index that call returns. selectedState
 * drives each row's fade and tilt, which grow with distance from the centred row.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.sign
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@Composable
fun WheelPicker(
    modifier: Modifier = Modifier,
    label: String? = null,
    startIndex: Int = 0,
    count: Int,
    size: DpSize = WheelPickerDefaults.size,
    onScrollChanged: (page: Int) -> Int? = { null },
    backgroundContent: (@Composable (size: DpSize) -> Unit)? = {},
    itemContent: @Composable LazyItemScope.(index: Int) -> Unit,
) {
    val view = LocalView.current
    // startIndex only sets the initial position; later values do not scroll the list.
    val listState = rememberLazyListState(startIndex)
    val selectedState = remember { mutableIntStateOf(startIndex) }
    // Lets the running effect call the latest onScrollChanged without restarting.
    val currentOnScrollChanged = rememberUpdatedState(onScrollChanged)

    // Restarts when count changes. snapshotFlow emits the current offset at start, so
    // onScrollChanged also runs once for the start index.
    LaunchedEffect(listState, count) {
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { WheelPickerDefaults.calculateSnappedItemIndex(listState) }
            .distinctUntilChanged()
            .onEach { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
            .collectLatest { snappedIndex ->
                selectedState.intValue = snappedIndex

                // A non-null result is an index to jump to; scrollToItem puts it at the top of the
                // list, which the padding places in the centre row.
                val temporaryLocation = currentOnScrollChanged.value(snappedIndex)
                temporaryLocation?.let {
                    listState.scrollToItem(temporaryLocation)
                    return@collectLatest
                }
            }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        label?.let {
            Text(
                text = it,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
            )
        }
        // Drawn after the label and before the list, so the list sits on top of both.
        backgroundContent?.invoke(size)

        LazyColumn(
            modifier = Modifier
                .height(size.height)
                .width(size.width),
            state = listState,
            contentPadding = PaddingValues(vertical = (size.height / 5 * 2)),
            flingBehavior = rememberSnapFlingBehavior(listState),
            userScrollEnabled = true
        ) {
            items(count = count) { index ->
                Box(
                    modifier = Modifier
                        .height(size.height / 5)
                        .width(size.width)
                        .alpha(alpha = calculateAlpha(index = index, selectedIndex = selectedState.intValue))
                        .graphicsLayer {
                            rotationX = calculateAngle(index = index, selectedIndex = selectedState.intValue)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    itemContent(index)
                }
            }
        }
    }
}

private fun calculateAngle(index: Int, selectedIndex: Int): Float {
    if (index == selectedIndex) return 0f

    val value = (index - selectedIndex).toFloat()

    // Tilt grows with log2 of the distance at 35 degrees per step: distance 1 gives 35, distance 3
    // gives 70, distance 7 would give 105 and is held at 75; rows above the centre get negative
    // angles.
    return (sign(value) * log(1f + abs(value), 2f) * 35f).coerceIn(-75f, 75f)
}

private fun calculateAlpha(index: Int, selectedIndex: Int): Float {
    if (index == selectedIndex) return 1f

    // Distance 1 gives 1 - 0.7 ln 2, about 0.51, distance 2 about 0.23, and from distance 3 the
    // value drops below 0.1 and is raised to it.
    val alpha = 1f - ln(1f + abs((index - selectedIndex).toFloat())) * 0.7f
    return alpha.coerceAtLeast(0.1f)
}

@Preview(showSystemUi = false)
@Composable
private fun WheelPickerPreview() {
    DalroBexTheme {
        // 26 rows: an empty first row, then the letters a to y.
        WheelPicker(count = 26) { index ->
            WheelPickerDefaults.Item(
                text = if (index > 0) ('a' + index - 1).toString() else "",
            )
        }
    }
}

internal val WheelPickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * Five-row wheel with the default size and background.
 */
internal val WheelPickerLambda2: @Composable () -> Unit = {
    val list: List<String> = listOf("1", "2", "3", "4", "5")
    WheelPicker(
      count = remember(list) { list.size },
      itemContent = { index: Int ->
              WheelPickerDefaults.Item(list[index])
            }
    )
}
