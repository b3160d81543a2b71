/*
 * Holds a notification's title, message, display duration and dismiss callback, and draws it
 * through DalroBexNotificationComposable. The companion's notify extension hands it to
 * DalroBexAbstractComposeViewer to show on an Activity.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer

data class DalroBexNotification(
    val title: TextSource,
    val message: TextSource,
    val duration: Long = DEFAULT_DURATION,
    val onDismiss: (Context) -> Unit = {}
): DalroBexAbstractComposeView() {

    @Composable
    override fun ComposeView(onDispose: () -> Unit) {
        // Passes this instance and the caller's onDispose, so the composable can read every field
        // and report when it is done.
        DalroBexNotificationComposable(this, onDispose)
    }

    companion object {
        /**
         * Used whenever a caller omits duration.
         */
        const val DEFAULT_DURATION = 5000L

        /**
         * Declared in the companion, so callers must import DalroBexNotification.Companion.notify
         * to call it on an Activity.
         */
        fun Activity.notify(notification: DalroBexNotification) {
            DalroBexAbstractComposeViewer.view(this, notification)
        }

    }
}
