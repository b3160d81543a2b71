package au.com.dalrobex.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import au.com.dalrobex.R;

/**
 * Runtime permission helpers for the Java screens: ask for one permission (with a rationale
 * dialog when needed), read the result, and tell the user when it was refused.
 */
public abstract class PermissionUtils {

    /**
     * Asks for a permission. The rationale dialog (rationaleTextId) is shown before the system
     * prompt when showRationaleFirst is true, or when the user already refused once; otherwise the
     * system prompt opens straight away. With finishActivity, cancelling the rationale closes the
     * activity. The result comes back to the activity's onRequestPermissionsResult with requestId.
     */
    public static void requestPermission(FragmentActivity activity, int requestId, String permission,
                                         boolean finishActivity, boolean showRationaleFirst,
                                         @StringRes int rationaleTextId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (showRationaleFirst || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestId, permission, finishActivity, rationaleTextId)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * True when permission is among the requested permissions and was granted.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        if (grantPermissions == null || grantResults == null) {
            return false;
        }
        for (int i = 0; i < grantPermissions.length && i < grantResults.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Tells the user that location access was refused. With finishActivity, the activity is
     * closed when the dialog goes away.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        private boolean mFinishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mFinishActivity = getArguments() != null && getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);

            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.permission_required_title)
                    .setMessage(R.string.grant_location_permission_toast_msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mFinishActivity && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Explains why a permission is needed; OK opens the system prompt. With finishActivity,
     * cancelling closes the activity.
     */
    public static class RationaleDialog extends DialogFragment {

        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";
        private static final String ARGUMENT_PERMISSION = "permission";
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        private static final String ARGUMENT_RATIONALE_TEXT = "rationaleText";

        private boolean mFinishActivity = false;

        public static RationaleDialog newInstance(int requestCode, String permission, boolean finishActivity,
                                                  @StringRes int rationaleTextId) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putString(ARGUMENT_PERMISSION, permission);
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            arguments.putInt(ARGUMENT_RATIONALE_TEXT, rationaleTextId);

            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = requireArguments();
            final int requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE);
            final String permission = arguments.getString(ARGUMENT_PERMISSION);
            final int rationaleTextId = arguments.getInt(ARGUMENT_RATIONALE_TEXT);
            mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY);

            return new AlertDialog.Builder(requireActivity())
                    .setMessage(rationaleTextId)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Asked from the activity, so the result reaches its
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{permission}, requestCode);
                        // Not finished on dismiss: the user is answering the system prompt.
                        mFinishActivity = false;
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mFinishActivity && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
