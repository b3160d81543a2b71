/*
 * Adapts a suspend close action into a plain () -> Unit click callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that closes the bottom sheet.
 */
internal class CloseSheetClick(
    private val coroutineScope: CoroutineScope,
    private val closeBottomSheet: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the close runs inside the given scope and stops if that scope is
        // cancelled.
        coroutineScope.launch { closeBottomSheet.invoke() }
    }
}
