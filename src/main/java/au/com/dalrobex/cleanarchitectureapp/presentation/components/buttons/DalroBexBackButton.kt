/*
 * Draws an arrow-back icon button that runs the caller's click handler if one is given, and
 * otherwise falls back to the activity back action from ActivityUtils. It also has a themed
 * preview. The fallback needs the current Context, so the composable reads that Context on each
 * recomposition, before it builds the button.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

/**
 * Runs onClick when one is given, otherwise ActivityUtils.dalroBexOnBackPressed. A non-null onClick
 * returns Unit, not null, so the fallback never runs as well.
 */
@Composable
fun DalroBexBackButton(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // This is read here, not inside onClick, because LocalContext.current is a composable read and
    // the click lambda is not composable.
    val context = LocalContext.current
    IconButton(
        onClick = { (onClick?.invoke() ?: with(ActivityUtils) { context.dalroBexOnBackPressed() }) },
        modifier = modifier,
        content = {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null
            )
        }
    )
}

@DalroBexPreviews
@Composable
private fun DalroBexBackButtonPreview() {
    DalroBexTheme {
        // No onClick is passed, so a tap in the preview takes the ActivityUtils fallback.
        DalroBexBackButton()
    }
}
