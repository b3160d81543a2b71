/*
 * Supplies view-model creation extras: the given producer's extras if one is set, otherwise the
 * hosting activity's defaults.
 */
package au.com.dalrobex

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FindParkingFragmentCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke() =
        extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
