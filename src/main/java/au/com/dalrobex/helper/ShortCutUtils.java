package au.com.dalrobex.helper;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Collections;

import au.com.dalrobex.R;
import au.com.dalrobex.ShortCutLauncherActivity;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class ShortCutUtils {
    private ShortCutUtils() {
    }

    /**
     * Adds the launcher's dynamic shortcut to ShortCutLauncherActivity, which navigates to the
     * nearest parking zone. Adding it again replaces it, as the id stays the same.
     */
    public static void addNavigationShortCut(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, null, context, ShortCutLauncherActivity.class);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "navigate_nearby")
                .setShortLabel(context.getString(R.string.nearby_screen))
                .setIcon(IconCompat.createWithResource(context, R.drawable.directions))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }


}
