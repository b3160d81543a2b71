package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap action for the discounts option in the top section. Selects the
 * discounts bottom sheet content, then expands the bottom sheet.
 */
internal class SelectDiscountsAction(
    private val coroutineScope: CoroutineScope,
    private val expandBottomSheet: suspend () -> Unit,
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>,
) : () -> Unit {
    /**
     * This returns at once so it can serve as a plain click callback. Each tap starts its own
     * coroutine in coroutineScope.
     */
    override fun invoke() {
        coroutineScope.launch {
            // The selection is set before expanding, so the sheet opens showing the discounts
            // content.
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.DISCOUNTS
            expandBottomSheet()
        }
    }
}
