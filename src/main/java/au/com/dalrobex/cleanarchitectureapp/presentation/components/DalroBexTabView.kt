/*
 * Draws a bold title above a pill-shaped, black-outlined row of single-line tabs, where the
 * selected tab is black with white text and the others are the reverse. The selected index lives
 * in a caller-owned MutableState. This composable reads it to style each tab and writes it when a
 * tab is clicked, so the caller recomposes with the new choice. Each time the column's measured
 * size changes, its height is converted from pixels to Dp and passed to onHeightChanged.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun DalroBexTabView(
    modifier: Modifier = Modifier,
    title: String,
    tabs: List<String>,
    tabIndex: MutableState<Int>,
    onHeightChanged: (Dp) -> Unit,
) {
    // Density is captured during composition because the onSizeChanged lambda gets sizes in
    // pixels. For example, 96 px at density 2 is reported as 48.dp.
    val density = LocalDensity.current
    // A 100.dp corner radius is larger than half the height of the tab row, so the corners become
    // full semicircles. The same shape is used for clip and border, so the outline follows the
    // clipped edge.
    val shape = RoundedCornerShape(100.dp)
    Column(
        modifier = modifier
            .onSizeChanged { onHeightChanged(with(density) { it.height.toDp() }) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, fontWeight = FontWeight.Bold)
        Spacer(
            modifier = Modifier.height(12.dp)
        )
        Box(contentAlignment = Alignment.Center) {
            // The empty indicator lambda removes the usual underline, leaving the background swap
            // as the only sign of selection.
            TabRow(
                selectedTabIndex = tabIndex.value,
                modifier = Modifier
                    .clip(shape)
                    .border(2.dp, Color.Black, shape),
                containerColor = Color.White,
                indicator = { }
            ) {
                // Each tab compares its own index with tabIndex.value, so exactly one tab matches
                // whenever the index is within the list.
                tabs.forEachIndexed { index, item ->
                    Tab(
                        selected = tabIndex.value == index,
                        onClick = { tabIndex.value = index },
                        modifier = Modifier
                            .background(
                                if (tabIndex.value == index)
                                    Color.Black
                                else
                                    Color.White
                            )
                            // Vertical separator along the right edge of each tab
                            .drawBehind {
                                // The stroke width is in pixels and the stroke is centred on x =
                                // size.width, so it straddles the boundary with the next tab.
                                val borderSize = 4f
                                drawLine(
                                    color = Color.Black,
                                    start = Offset(size.width, 0f),
                                    end = Offset(size.width, size.height),
                                    strokeWidth = borderSize
                                )
                            },
                        text = { Text(text = item, softWrap = false, maxLines = 1) },
                        selectedContentColor = Color.White,
                        unselectedContentColor = Color.Black,
                    )
                }
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexTabViewPreivew() {
    DalroBexTheme {  }
}
