package au.com.dalrobex.helper;

import android.content.Context;

/**
 * All values share the "userDetails" file. A generic key equal to a permission name would
 * overwrite that permission's first-time flag.
 */
public class PreferencesUtil {

    /**
     * Adding shared preference value while asking permission for first time
     * i.e., Shared preference will make sense only while asking runtime permission,
     * individual groups of permissions
     * **/
    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){

        context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();

    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission){

        // Defaults to true, so a permission never seen counts as a first request.
        return context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getBoolean(permission, true);

    }

    public static boolean getPrefsValueFromKey(Context context, String key, boolean defaultVal){

        return context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getBoolean(key, defaultVal);

    }

    public static void setPrefsValueForKey(Context context, String key, boolean value){

        context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();

    }

}
