/*
 * Acts as a no-argument callback that plays the CLOCK_TICK haptic feedback on the held view each
 * time it is invoked.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.view.HapticFeedbackConstants
import android.view.View

internal class HapticClickCallback(private val view: View): ()-> Unit {
    override fun invoke(){
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
