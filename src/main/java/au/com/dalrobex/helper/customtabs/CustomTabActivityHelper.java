package au.com.dalrobex.helper.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a URL in a Custom Tab, or hands it to the fallback when no browser on the device supports
 * Custom Tabs.
 */
public class CustomTabActivityHelper {

    private CustomTabActivityHelper() {
    }

    /**
     * Opens uri with customTabsIntent in the device's default Custom Tabs browser (or another one
     * that supports Custom Tabs). When there is none, or it cannot be started, fallback.openUri
     * runs instead; with a null fallback nothing is opened.
     */
    public static void openCustomTab(Context context,
                                     CustomTabsIntent customTabsIntent,
                                     Uri uri,
                                     CustomTabFallback fallback) {
        // null: the default browser if it supports Custom Tabs, else any browser that does.
        String packageName = CustomTabsClient.getPackageName(context, null);

        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(context);
            }
            return;
        }

        customTabsIntent.intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            // Started from outside an activity, the tab needs a task of its own.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            customTabsIntent.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                fallback.openUri(context);
            }
        }
    }
}
