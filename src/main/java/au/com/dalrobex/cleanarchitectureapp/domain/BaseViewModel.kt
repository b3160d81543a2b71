/*
 * Gives view models one stream of UI events, notifications and alerts, that the screen collects
 * from viewFlow. Each emit call launches a coroutine in viewModelScope, so callers need not
 * suspend, and pending emits are cancelled once the view model is cleared.
 */
package au.com.dalrobex.cleanarchitectureapp.domain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification.DalroBexNotification

open class BaseViewModel : ViewModel() {
    /**
     * With default settings there is no replay or buffer, so emit waits until every current
     * collector takes the value, and a value emitted while nothing collects is lost.
     */
    private val _viewFlow = MutableSharedFlow<DalroBexAbstractComposeView>()
    val viewFlow: SharedFlow<DalroBexAbstractComposeView> = _viewFlow.asSharedFlow()

    fun emitNotification(notification: DalroBexNotification) {
        viewModelScope.launch {
            _viewFlow.emit(notification)
        }
    }

    fun emitAlert(alert: DalroBexAlert) {
        viewModelScope.launch {
            _viewFlow.emit(alert)
        }
    }
}
