/*
 * A loading dialog that can't be cancelled and lets touches pass, tinting the status bar while
 * shown. show() saves the current status bar colour before replacing it, and dismiss() writes that
 * saved colour back.
 */
package au.com.dalrobex.helper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import au.com.dalrobex.R

open class LoadingOverlay(context: Context) : Dialog(context, R.style.LoadingDialogTheme) {

    private var currentStatusBarColor: Int? = null

    init {
        currentStatusBarColor = window?.statusBarColor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(R.layout.loading_overlay_layout)
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun show() {
        // Re-read on each show, so dismiss restores the colour in effect at that moment rather
        // than the colour at construction.
        currentStatusBarColor = window?.statusBarColor
        window?.statusBarColor = context.getColor(R.color.background_loading_overlay)
        super.show()
    }

    override fun dismiss() {
        // If no window was available when the colour was saved, nothing is restored.
        currentStatusBarColor?.let {
            window?.statusBarColor = it
        }
        super.dismiss()
    }
}
