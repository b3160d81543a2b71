/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal object NoOpHandler : Function0<Unit> {
    override fun invoke() {
        // No-op
    }
}
