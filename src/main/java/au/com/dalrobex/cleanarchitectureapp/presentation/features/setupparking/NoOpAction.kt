/*
 * Returns Unit with no side effects, matching any no-argument function type that returns Unit.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

internal fun NoOpAction() = Unit
