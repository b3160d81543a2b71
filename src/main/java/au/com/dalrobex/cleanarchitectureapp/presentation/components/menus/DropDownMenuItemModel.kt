/*
 * Holds one drop-down entry's label, its selected-state label and attached value.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.menus

data class DropDownMenuItemModel(
    val label: String,
    val labelWhenSelected: String = label,
    val itemValue: Any? = null,
)
