/*
 * Defines a private singleton function object whose invocation does nothing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

private object SetUpParkingMiddleSectionPreviewLambda3 : () -> Unit{
    operator override fun invoke() { /* Nothing inside */ }
}
