package au.com.dalrobex

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

/**
 * The side menu of MainActivity: one row per entry that MainActivity handles in
 * onNavigationDrawerItemSelected (history, account, promotions, help, share, congestion payment).
 * A tap is passed to the host with the row's position and the entry's id. The row stays checked
 * only when the host returns true, so entries that open another screen (account) leave the
 * previous row checked. The drawer that holds this fragment is closed after every tap.
 */
class NavigationDrawerFragment : Fragment() {

    /**
     * Implemented by the host activity; onAttach fails for a host that does not.
     */
    interface NavigationDrawerCallbacks {
        /**
         * position is the row in the list and id the entry's id (0 history, 1 account,
         * 2 promotions, 3 help, 4 share, 5 congestion payment). Returning false keeps the
         * previously checked row.
         */
        fun onNavigationDrawerItemSelected(position: Int, id: Int): Boolean
    }

    private class DrawerItem(val id: Int, @StringRes val title: Int)

    private var callbacks: NavigationDrawerCallbacks? = null
    private var listView: ListView? = null

    /**
     * Kept across recreation, so the checked row survives a configuration change.
     */
    private var currentSelectedPosition = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callbacks = context as? NavigationDrawerCallbacks
            ?: throw ClassCastException("$context must implement NavigationDrawerCallbacks")
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = ListView(context)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.background_primary_base))
        list.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_list_item_activated_1,
            android.R.id.text1,
            ITEMS.map { getString(it.title) }
        )
        list.setOnItemClickListener { _, _, position, _ -> selectItem(position) }
        list.setItemChecked(currentSelectedPosition, true)
        listView = list
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listView = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition)
    }

    /**
     * Checks the row at position without telling the host. MainActivity calls this with 0 when it
     * changes tab, so the drawer goes back to its first row.
     */
    fun setItem(position: Int) {
        if (position < 0 || position >= ITEMS.size) {
            return
        }
        currentSelectedPosition = position
        listView?.setItemChecked(position, true)
    }

    private fun selectItem(position: Int) {
        val handled = callbacks?.onNavigationDrawerItemSelected(position, ITEMS[position].id) ?: false
        if (handled) {
            setItem(position)
        } else {
            // The ListView already checked the tapped row; put the check back where it was.
            listView?.setItemChecked(currentSelectedPosition, true)
        }
        closeDrawer()
    }

    /**
     * The drawer is the nearest DrawerLayout above this fragment's view, whether the view is the
     * drawer child itself or sits in a container that is.
     */
    private fun closeDrawer() {
        var parent = view?.parent
        while (parent != null && parent !is DrawerLayout) {
            parent = parent.parent
        }
        (parent as? DrawerLayout)?.closeDrawers()
    }

    companion object {
        private const val STATE_SELECTED_POSITION = "selected_navigation_drawer_position"

        /**
         * Row order of the list. The ids are the ones MainActivity.onNavigationDrawerItemSelected
         * switches on.
         */
        private val ITEMS = listOf(
            DrawerItem(0, R.string.history),
            DrawerItem(1, R.string.screens_d_drawer_account),
            DrawerItem(2, R.string.screens_d_drawer_promotions),
            DrawerItem(3, R.string.screens_d_drawer_help),
            DrawerItem(4, R.string.screens_d_drawer_share),
            DrawerItem(5, R.string.screens_d_drawer_congestion_payment),
        )
    }
}
