/*
 * Adapts a suspend close action into a () -> Unit callback by launching it in the given scope, so
 * the caller returns immediately.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that closes the bottom sheet.
 */
internal class CloseSheetFromScrimClick(
    private val coroutineScope: CoroutineScope,
    private val closeBottomSheet: suspend () -> Unit
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { closeBottomSheet.invoke() }
    }
}
