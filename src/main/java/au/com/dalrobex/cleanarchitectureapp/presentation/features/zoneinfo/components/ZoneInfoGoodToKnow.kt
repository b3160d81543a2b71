/*
 * Shows a labelled "Good to know" list through DalroBexList, with each string drawn as a Text
 * item. It shows nothing at all when the list is empty. Each item records its laid-out line count
 * and adds vertical padding once its text wraps past one line.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.components.list.DalroBexList
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun ZoneInfoGoodToKnow(goodToKnows: List<String>) {
    // With an empty list, neither the label nor the list container is emitted.
    if (goodToKnows.isNotEmpty()) {
        DalroBexList(
            label = "Good to know",
            paddingLeft = DalroBexDimensions.defaultPadding,
            listItems =
                goodToKnows.map {
                    // Each string becomes its own composable lambda, so each item keeps its own
                    // remembered line count.
                    return@map @Composable {
                        // Multi-line entries get extra vertical spacing
                        val lineCountM = remember { mutableIntStateOf(1) }
                        // The first layout uses the default count of 1, so no padding is applied.
                        // If the text wraps to 3 lines, onTextLayout sets the count to 3, and
                        // recomposition then adds 4.dp above and below.
                        Text(
                            text = it,
                            modifier = if (lineCountM.intValue > 1) Modifier.padding(vertical = 4.dp) else Modifier,
                            onTextLayout = { textLayoutResult ->
                                lineCountM.intValue = textLayoutResult.lineCount
                            },
                        )
                    }
                },
        )
    }
}

/**
 * Preview with two short entries inside the app theme.
 */
@Composable
@Preview
private fun ZoneInfoGoodToKnow() {
    DalroBexTheme {
        ZoneInfoGoodToKnow(goodToKnows = listOf("Sample item", "Another sample item"))
    }
}
