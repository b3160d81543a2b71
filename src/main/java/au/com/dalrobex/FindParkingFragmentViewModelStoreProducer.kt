/*
 * Returns the hosting activity's view-model store, so view models are scoped to the activity
 * rather than the fragment.
 */
package au.com.dalrobex

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FindParkingFragmentViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
