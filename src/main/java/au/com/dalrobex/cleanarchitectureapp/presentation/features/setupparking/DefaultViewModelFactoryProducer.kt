/*
 * Supplies the activity's default view model factory, reading it each time invoke runs rather than
 * once at construction.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryProducer(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
