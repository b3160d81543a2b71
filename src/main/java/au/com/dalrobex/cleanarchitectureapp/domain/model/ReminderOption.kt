/*
 * Reminder choices, each keyed by a stable integer code for storage.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

enum class ReminderOption(val value: Int) {
    AlwaysSend(1),
    NeverSend(2),
    AskEachTime(3);

    companion object {
        /**
         * Matches by code, not ordinal; for example 0 or 4 yields AskEachTime.
         */
        fun Int.ordinalToEnum(): ReminderOption {
            val option = entries.find { it.value == this }
            return option ?: AskEachTime
        }
    }
}
