/*
 * Returns the hosting activity's default view-model factory; requireActivity throws if the
 * fragment is not attached.
 */
package au.com.dalrobex

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FindParkingFragmentViewModelFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
