/*
 * Wraps Material3's CenterAlignedTopAppBar behind three caller-supplied slots. The leading slot
 * becomes the navigation icon, the center slot becomes the title, and the trailing slot becomes
 * the actions. By default the bar takes its colours from the current theme's background, and it
 * uses a pinned scroll behaviour.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The default colours are read from MaterialTheme where the bar is called, so they follow the
 * enclosing theme. The default scroll behaviour remembers its own state inside this call.
 */
@Composable
fun DalroBexAppBar(
    modifier: Modifier = Modifier,
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.background,
        titleContentColor = MaterialTheme.colorScheme.onBackground
    ),
    leadingContent: @Composable () -> Unit,
    centerContent: @Composable () -> Unit,
    trailingContent: @Composable () -> Unit,
    windowInsets: WindowInsets = TopAppBarDefaults.windowInsets,
    scrollBehavior: TopAppBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState()),
) {
    // To react to scrolling, pass a scrollBehavior whose nestedScrollConnection is also attached
    // to the scrolling content. With only the default, nothing feeds it scroll events.
    CenterAlignedTopAppBar(
        modifier = modifier,
        title = { centerContent() },
        navigationIcon = { leadingContent() },
        actions = { trailingContent() },
        windowInsets = windowInsets,
        colors = colors,
        scrollBehavior = scrollBehavior
    )
}

/**
 * Fills each slot with a labelled Text, which shows where each slot lands in the bar.
 */
@Composable
fun DalroBexAppBarPreview() {
    DalroBexAppBar(
        modifier = Modifier,
        leadingContent = { Text("leadingContent") },
        centerContent = { Text("centerContent") },
        trailingContent = { Text("trailingContent") },
    )
}
