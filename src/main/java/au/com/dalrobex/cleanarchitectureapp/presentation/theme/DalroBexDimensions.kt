package au.com.dalrobex.cleanarchitectureapp.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object DalroBexDimensions {
    /**
     * Horizontal inset of list labels and list content.
     */
    val defaultPadding = 16.dp

    /**
     * Minimum height of a one-line list row. With the 24dp icon, (56 - 24) / 2 = 16dp sits on each
     * side of an icon centred in a row-high box, which equals defaultPadding.
     */
    val defaultListItemHeight = 56.dp

    val defaultIconSize = 24.dp
    val smallIconSize = 16.dp

    /**
     * Every corner of a list or card gets the same 12dp radius.
     */
    val listRoundedCornerShape = RoundedCornerShape(12.dp)
}
