/*
 * Describes a toggleable reminder whose isOn is Compose MutableState, so UI that reads it
 * recomposes when it changes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

import androidx.compose.runtime.MutableState

data class Reminder(
    val id: ReminderType,
    val title: String,
    val subtitle: String,
    val isOn: MutableState<Boolean>,
) {

    companion object {
        /**
         * Returns isOn of the first reminder with the given type. An empty list, or no match
         * (where first throws), yields false.
         */
        fun List<Reminder>.isReminderTypeOn(reminderType: ReminderType): Boolean {
            if (this.isEmpty()) {
                return false
            }

            var isOn = false

            try {
                isOn = this.first { it.id == reminderType }.isOn.value
            } catch (e: Throwable) {
                // No reminder of this type: treated as off
            }

            return isOn
        }
    }


}
