package au.com.dalrobex.helper.customtabs;

import android.content.Context;

/*
 * Interface for a callback when Chrome Custom Tabs are unavailable. This class should be
 * implemented to start a normal Activity in the event of CCT being unavailable.
 */
 interface CustomTabFallback {

    /**
     * Open the Uri using this fallback.
     *
     * @param context The Context that wants to open the Uri.
     */
    void openUri(Context context);
}
