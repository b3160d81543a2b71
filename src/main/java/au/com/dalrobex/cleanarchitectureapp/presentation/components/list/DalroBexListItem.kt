/*
 * Wraps the Material 3 ListItem in a full-width column that can show a caption label above it, and
 * passes the item through the app's roundedShape modifier with the shared list corner shape. The
 * list item's colours default to the theme's backgroundPrimaryBase container colour. A light/dark
 * preview renders one sample item inside DalroBexTheme.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemColors
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.R
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexDimensions
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.roundedShape

/**
 * Only the caller's modifier reaches the ListItem, not the outer Column, so padding or click
 * handlers passed in apply to the item row and not to the label.
 */
@Composable
fun DalroBexListItem(
  modifier: Modifier = Modifier,
  label: String? = null,
  rounded: Boolean = true,
  headlineContent: @Composable () -> Unit,
  overlineContent: @Composable (() -> Unit)? = null,
  supportingContent: @Composable (() -> Unit)? = null,
  leadingContent: @Composable (() -> Unit)? = null,
  trailingContent: @Composable (() -> Unit)? = null,
  colors: ListItemColors =
    ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.backgroundPrimaryBase),
  tonalElevation: Dp = ListItemDefaults.Elevation,
  shadowElevation: Dp = ListItemDefaults.Elevation,
) {
  // The Column always fills the width, whatever modifier the caller passes.
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // A null label draws nothing, so the item sits at the top of the column with no gap.
    label?.let {
      // With a fixed 24dp height and 8dp bottom padding, 16dp is left for the label text itself.
      Text(
        text = label,
        modifier = Modifier.height(24.dp).padding(start = DalroBexDimensions.defaultPadding, bottom = 8.dp),
        style = MaterialTheme.typography.labelMedium,
      )
    }

    // These arguments follow ListItem's own parameter order, which is why the unnamed ones after
    // modifier still line up.
    ListItem(
      headlineContent,
      modifier =
        modifier.roundedShape(rounded = rounded, shape = DalroBexDimensions.listRoundedCornerShape),
      overlineContent,
      supportingContent,
      leadingContent,
      trailingContent,
      colors,
      tonalElevation,
      shadowElevation,
    )
  }
}

/**
 * Renders the item in both light and dark modes, with only a headline and a leading icon.
 */
@PreviewLightDark
@Composable
fun DalroBexListItemPreview() {
  DalroBexTheme {
    DalroBexListItem(
      headlineContent = { Text(text = "Rent") },
      leadingContent = {
        Icon(
          painter = painterResource(id = R.drawable.ic_world),
          contentDescription = null,
        )
      },
    )
  }
}
