/*
 * Returns a preconfigured Custom Tabs intent builder. It sets a back-arrow close icon decoded from
 * app resources, the app's primary colour as the default toolbar colour, and a URL bar that hides
 * on scroll. The bookmark, download and share options are turned off. Callers get the Builder back
 * and can still change it before calling build().
 */
package au.com.dalrobex.helper.customtabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import au.com.dalrobex.PTApplication;
import au.com.dalrobex.R;

public class CustomTabsBuilder
{
    public static CustomTabsIntent.Builder builder(Context context)
    {

        // Prepare back button icon
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        decodeOpts.outHeight = (int) 24;
        decodeOpts.outWidth = (int) 24;
        // The icon is decoded through the application context from PTApplication, while the
        // toolbar colour below is resolved from the passed context.
        Bitmap closeButtonBitmap = BitmapFactory.decodeResource(PTApplication.getContext().getResources(), R.drawable.quantum_ic_arrow_back_grey600_24, decodeOpts);

        // Setup color scheme params
        CustomTabColorSchemeParams.Builder colorParams = new CustomTabColorSchemeParams.Builder();
        colorParams.setToolbarColor(ContextCompat.getColor(context, R.color.primary));

        return new CustomTabsIntent.Builder().setCloseButtonIcon(closeButtonBitmap)
                                              .setUrlBarHidingEnabled(true)
                                              .setBookmarksButtonEnabled(false)
                                              .setDownloadButtonEnabled(false)
                                              .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                                              .setDefaultColorSchemeParams(colorParams.build());
    }
}
