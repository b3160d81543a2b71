/*
 * Holds the state for one alert dialog. The show methods store a title and message, as resource
 * ids or plain strings, then set openDialog to true, which Compose observes to display the dialog.
 * getTitle and getMessage resolve the stored values during composition. The show methods never
 * clear earlier text, so callers run closeAndReset or closeAndClearText before showing different
 * content.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.stringResource

import au.com.dalrobex.R

class AlertDialogData(
    var positiveButtonTextResId: Int = R.string.ok,
    var positiveButtonOnClick: (() -> Unit)? = null,
    var negativeButtonTextResId: Int? = null,
    var negativeButtonOnClick: (() -> Unit)? = null
) {

    companion object {

        /**
         * Clears leftover text and callbacks first, so nothing from an earlier dialog carries into
         * the offline dialog. It then sets the settings button and shows the offline message.
         */
        fun AlertDialogData.showOfflineDialog(onGotoSettingsClick: () -> Unit) {
            closeAndReset()
            positiveButtonTextResId = R.string.go_to_settings
            positiveButtonOnClick = onGotoSettingsClick
            showMessageDialog(
                R.string.no_internet_conneciton, R.string.no_internet_connection_message
            )
        }

    }

    private var titleString: String? = null
    private var messageString: String? = null
    private var titleResId: Int? = null
    private var messageResId: Int? = null
    private var messageResIdArgs: Any? = null

    // Falls back to null when the stored arguments are not an array
    @Suppress("UNCHECKED_CAST")
    private fun getMessageArgs(): Array<Any>? = try {
        this.messageResIdArgs as Array<Any>?
    } catch (e: Exception) {
        null
    }

    /**
     * Composables observe this flag: true displays the dialog, and the close methods set it back
     * to false.
     */
    val openDialog = mutableStateOf(false)

    fun showMessageDialog(titleResId: Int, messageResId: Int) {
        this.titleResId = titleResId
        this.messageResId = messageResId
        openDialog.value = true
    }

    fun showMessageDialog(titleResId: Int, messageResId: Int, vararg messageArgs: Any) {
        this.titleResId = titleResId
        this.messageResId = messageResId
        this.messageResIdArgs = messageArgs
        openDialog.value = true
    }

    fun showMessageDialog(title: String, message: String) {
        this.titleString = title
        this.messageString = message
        openDialog.value = true
    }

    fun showMessageDialog(titleResId: Int, message: String) {
        this.titleResId = titleResId
        this.messageString = message
        openDialog.value = true
    }

    @Composable
    fun getTitle(): String {
        // A title resource id takes precedence over a stored title string. With neither set, the
        // system-down string is shown.
        return if (titleResId != null) {
            stringResource(titleResId!!)
        } else titleString ?: stringResource(R.string.system_down)
    }

    @Composable
    fun getMessage(): String {
        // If stored args exist but cannot be cast to Array<Any>, the message is empty rather than
        // an unformatted resource string.
        return if (messageResId != null && messageResIdArgs == null) {
            stringResource(messageResId!!)
        } else if (messageResId != null && messageResIdArgs != null) {
            val args: Array<Any>? = getMessageArgs()
            if (args == null)
                ""
            else
                stringResource(messageResId!!, *args)
        } else if (messageString != null) messageString!! else ""
    }

    /**
     * Only this method also restores the button defaults; closeAndClearText leaves the button
     * labels and callbacks in place.
     */
    fun closeAndReset() {
        closeAndClearText()
        resetDialogButtons()
    }

    fun closeAndClearText() {
        openDialog.value = false
        titleResId = null
        messageResId = null
        messageResIdArgs = null
        titleString = null
        messageString = null
    }

    fun resetDialogButtons() {
        positiveButtonTextResId = R.string.ok
        positiveButtonOnClick = null
        negativeButtonTextResId = null
        negativeButtonOnClick = null
    }
}
