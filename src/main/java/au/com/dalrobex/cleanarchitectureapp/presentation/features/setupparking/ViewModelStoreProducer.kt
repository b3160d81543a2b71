/*
 * Supplies the activity's view model store, reading it each time invoke runs.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
