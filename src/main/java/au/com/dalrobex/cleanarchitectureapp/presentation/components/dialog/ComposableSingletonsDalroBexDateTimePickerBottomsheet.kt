package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import java.time.LocalDateTime

// Label of the reset text button
internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.reset))
}

/**
 * Holds a reference to the existing DalroBexDateTimePickerBottomsheetLambda2 object rather than
 * building a new lambda, so every use of lambda2 shares that one instance.
 */
internal val lambda2: @Composable () -> Unit = `DalroBexDateTimePickerBottomsheetLambda-2`

// Shows the bottom sheet opened on the current date and time
internal val lambda3: @Composable () -> Unit = {
    val isComboOptionDialogOpen: MutableState<Boolean> = remember { mutableStateOf(true) }
    val startDate = LocalDateTime.now()

    DalroBexDateTimePickerBottomsheet(
        isComboOptionDialogOpen,
        startDate
    )
}
