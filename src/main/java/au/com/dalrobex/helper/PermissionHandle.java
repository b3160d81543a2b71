package au.com.dalrobex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionHandle {

    public  interface PermissionAskListener {

        /**Callback to ask permission**/
        void onPermissionAsk();

        /**Callback on permission denied**/
        void onPermissionPreviouslyDenied();

        /**
         * Callback on permission denied
         * call the permission, if Dont ask again checked
         * **/
        void onPermissionDisabled();

        /**Callback on permission "Accepted" support**/
        void onPermissionGranted();
    }

    /**
     * Always true, so the overload below depends only on the permission check.
     */
    public static boolean shouldAskPermission() {

        return true;

    }

    private static boolean shouldAskPermission(Context context, String permission){

        if (shouldAskPermission()) {

            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);

            if (permissionResult != PackageManager.PERMISSION_GRANTED) {

                return true;

            }

        }

        return false;

    }

    /**
     * The context must be an Activity, because it is cast for the rationale check.
     */
    public static void checkPermission(Context context, String permission, PermissionAskListener listener){

        /*If permission is not granted
         * */
         if(shouldAskPermission(context, permission)){
             /*If permission denied previously*/
             if (((Activity)context).shouldShowRequestPermissionRationale(permission)) {

                 listener.onPermissionPreviouslyDenied();

             } else {

                 if (PreferencesUtil.isFirstTimeAskingPermission(context, permission)) {

                     // The flag is cleared before asking. Once it is cleared, a denial with no
                     // rationale lands in onPermissionDisabled.
                     PreferencesUtil.firstTimeAskingPermission(context, permission, false);

                     listener.onPermissionAsk();

                 } else {
                     /*Triggers if the user has selected "Dont ask again"*/
                     listener.onPermissionDisabled(); //Callback to send user to settings

                 }

             }

         } else{

             listener.onPermissionGranted();

         }

    }

}
