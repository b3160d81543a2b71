package au.com.dalrobex.helper;

import android.content.Context;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class ShortCutUtils {
    private ShortCutUtils() {
    }

    public static void addNavigationShortCut(Context context) {
    }


}
