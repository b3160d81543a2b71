/*
 * Holds a single shared composable lambda that emits no UI.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.runtime.Composable

/**
 * Its empty body draws nothing, and internal keeps it within this module.
 */
internal val `DalroBexDateTimePickerBottomsheetLambda-2`: @Composable() () -> Unit = {}
