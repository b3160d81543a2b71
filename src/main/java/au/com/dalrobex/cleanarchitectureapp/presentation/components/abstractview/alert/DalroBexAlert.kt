/*
 * Describes an alert dialog as data: the title, message and button texts are held as TextSource,
 * and the title and button texts default to string resources. The alert draws itself by handing
 * itself to DalroBexAlertComposable. The companion's Activity extension passes the alert, together
 * with the activity, to DalroBexAbstractComposeViewer. The click callbacks are mutable, so they
 * can be set after construction.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert

import android.app.Activity

import androidx.compose.runtime.Composable

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer

/**
 * The message has no default, so every alert must supply one.
 */
data class DalroBexAlert(
    val title: TextSource = DEFAULT_TITLE,
    val message: TextSource,
    val confirmText: TextSource = DEFAULT_CONFIRM,
    val dismissText: TextSource = DEFAULT_DISMISS,
    override var onConfirm: (() -> Unit)? = null,
    override var onDismiss: (() -> Unit)? = null,
) : DalroBexAbstractComposeView(), IDalroBexAlertOnClick {

    @Composable
    override fun ComposeView(onDispose: () -> Unit) {
        DalroBexAlertComposable(alert = this, onDispose = onDispose)
    }

    companion object {
        val DEFAULT_TITLE = TextSource.Res(R.string.info)
        val DEFAULT_CONFIRM = TextSource.Res(R.string.ok)
        val DEFAULT_DISMISS = TextSource.Res(R.string.cancel)

        /**
         * Shows the given alert in this activity.
         */
        fun Activity.alert(alert: DalroBexAlert) {
            // Callable as activity.alert(...) only where this companion's members are in scope.
            DalroBexAbstractComposeViewer.view(this, alert)
        }

        // Dialog shown when there is no internet connection
        fun offlineDialog(onGotoSettingsClick: () -> Unit) = DalroBexAlert(
            title = TextSource.Res(R.string.no_internet_conneciton),
            message = TextSource.Res(R.string.no_internet_connection_message),
            confirmText = TextSource.Res(R.string.go_to_settings),
            onConfirm = onGotoSettingsClick,
        )
    }
}
