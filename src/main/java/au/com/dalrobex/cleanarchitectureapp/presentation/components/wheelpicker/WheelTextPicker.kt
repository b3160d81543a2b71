package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize

/**
 * Wheel of [texts], one per row, that starts on [startIndex] and reports each index that snaps to
 * the centre row. The first report comes as soon as the wheel is shown, for the start index.
 * [onSelectionChanged] is called first; [onScrollFinished] then may return an index for the wheel
 * to jump to, or null to stay where it snapped. An index outside [texts] is never reported, so an
 * empty list reports nothing.
 *
 * [name] is a unit label drawn at the end of the wheel, such as "h" or "m". A null [textStyle]
 * uses the default row style. [backgroundContent] is drawn behind the rows and receives [size];
 * pass null to draw nothing.
 */
@Composable
fun WheelTextPicker(
    modifier: Modifier = Modifier,
    startIndex: Int = 0,
    size: DpSize = WheelPickerDefaults.size,
    texts: List<String>,
    name: String? = null,
    textStyle: TextStyle? = null,
    backgroundContent: (@Composable (DpSize) -> Unit)? = WheelTextPickerDefaultBackground,
    onSelectionChanged: (snappedIndex: Int) -> Unit = {},
    onScrollFinished: (snappedIndex: Int) -> Int? = { null },
) {
    // The callback reads the latest texts and lambdas through these holders.
    val currentTexts by rememberUpdatedState(texts)
    val currentOnSelectionChanged by rememberUpdatedState(onSelectionChanged)
    val currentOnScrollFinished by rememberUpdatedState(onScrollFinished)

    WheelPicker(
        modifier = modifier,
        label = name,
        startIndex = startIndex,
        count = texts.size,
        size = size,
        onScrollChanged = { snappedIndex ->
            if (snappedIndex in currentTexts.indices) {
                currentOnSelectionChanged(snappedIndex)
                currentOnScrollFinished(snappedIndex)
            } else {
                null
            }
        },
        backgroundContent = backgroundContent,
    ) { index ->
        WheelPickerDefaults.Item(texts[index], textStyle)
    }
}

internal val WheelTextPickerDefaultBackground: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * Ignores the size it is given and draws nothing; it is passed as backgroundContent below.
 */
internal val WheelTextPickerNoBackground: @Composable (DpSize) -> Unit = { _: DpSize ->
}

internal val WheelTextPickerPreview: @Composable () -> Unit = {
    WheelTextPicker(
      backgroundContent = WheelTextPickerNoBackground,
      texts = listOf<String>("1", "2", "3", "4", "5")
    )
}
