/*
 * Opens a URL by launching a view intent through an activity result launcher, so any result is
 * delivered to that launcher's callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.content.Intent
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal class OpenUrlHandler(
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : Function1<String, Unit> {
    /**
     * The string is parsed as given, with no checks here.
     */
    override fun invoke(url: String) {
        launcher.launch(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }
}
