/*
 * Shows a DalroBexAbstractComposeView as an overlay on top of an Activity's content. The companion
 * helpers build a viewer and call show: directly, once from a LaunchedEffect, or for each
 * SharedFlow emission. show adds the viewer at wrap-content size. The dismiss callback passed to
 * the content and an ON_DESTROY lifecycle event both call dispose.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import kotlinx.coroutines.flow.SharedFlow

class DalroBexAbstractComposeViewer(
    private val context: Context,
    private val view: DalroBexAbstractComposeView
) : AbstractComposeView(context) {

    companion object {
        internal fun Activity.view(view: DalroBexAbstractComposeView) {
            DalroBexAbstractComposeViewer(this, view).show()
        }
        @JvmName("viewOf") internal fun view(activity: Activity, view: DalroBexAbstractComposeView) = activity.view(view)

        @Composable
        fun Activity.ViewEffect(view: DalroBexAbstractComposeView) {
            // Keyed on Unit, so recomposition does not show the overlay again; only re-entering
            // composition does.
            LaunchedEffect(Unit) {
                this@ViewEffect.view(view)
            }
        }

        @Composable
        fun Activity.ViewFlowEffect(viewFlow: SharedFlow<DalroBexAbstractComposeView>) {
            LaunchedEffect(Unit) {
                viewFlow.collect {
                    this@ViewFlowEffect.view(it)
                }
            }
        }
    }

    fun show() {
        // Find the closest Activity in a given Context.
        val activity = try {
            with(ActivityUtils) { context.findActivity() }
        } catch (e: IllegalStateException) {
            null
        }
        // Nothing is added to an Activity that is finishing or destroyed.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.addContentView(
                this, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    private fun dispose() {
        disposeComposition()
        (this.parent as? ViewGroup)?.let { it.removeView(this) }
    }

    @Composable
    override fun Content() {
        DalroBexTheme {
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on lifecycleOwner so the observer moves to a new owner and is removed when the
            // content leaves composition.
            DisposableEffect(lifecycleOwner) {
                val dropViewerBlock = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dispose()
                    }
                }
                lifecycleOwner.lifecycle.addObserver(dropViewerBlock)

                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(dropViewerBlock)
                }
            }

            view.ComposeView { dispose() }
        }
    }
}
