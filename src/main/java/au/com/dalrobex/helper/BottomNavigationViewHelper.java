/*
 * Turns off the shifting animation of a bottom navigation bar by writing false into the menu
 * view's private mShiftingMode field through reflection, then marking each item view as
 * non-shifting. It is a static-only helper that expects the bar's first child to be its menu view.
 */
package au.com.dalrobex.helper;

import android.annotation.SuppressLint;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = 
                (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // If this lookup or any later step throws, the empty catch below ignores it, and the
            // items not yet reached keep their earlier mode.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = 
                        (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // Reapplies each item's checked state from its menu data once shifting has been
                // switched off.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Exception e) {
        }
    }

    private BottomNavigationViewHelper() {
        // Prevent instantiation
    }
}
