/*
 * Offers a static logout hook, taking a Context, used by ProfileMenu.
 */
package au.com.dalrobex;

import android.content.Context;

public class Product {

    public static void logoutUser(Context context) {
    }
}
