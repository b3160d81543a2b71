package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.runtime.Composable

/**
 * Empty composable: filling a slot with it draws nothing.
 */
internal val WheelPickerDefaultsLambda1: @Composable () -> Unit = { }
