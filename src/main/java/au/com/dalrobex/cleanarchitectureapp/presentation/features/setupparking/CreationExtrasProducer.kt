/*
 * Supplies view model creation extras, using the optional producer's result and falling back to
 * the activity's defaults when the producer is absent or returns null.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
