package au.com.dalrobex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils;

/**
 * Tells the user that a newer version of the app is available. Update opens the app's store page;
 * Later (or back) closes the dialog and then starts the target intent, when one was given, so the
 * user carries on to where they were going. Hosted by MainActivity (no target) and by
 * VersionUpdateInfoActivity, which has no screen of its own and is closed with the dialog.
 */
public class VersionUpdateInfoFragment extends DialogFragment {

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";
    private static final String ARGUMENT_TARGET = "target";

    /** Set when Update was chosen, so the target is not started over the store page. */
    private boolean updateChosen = false;

    /**
     * @param target started after the dialog is closed with Later; may be null.
     */
    public static VersionUpdateInfoFragment newInstance(String title, String message, @Nullable Intent target) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString(ARGUMENT_MESSAGE, message);
        arguments.putParcelable(ARGUMENT_TARGET, target);

        VersionUpdateInfoFragment fragment = new VersionUpdateInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = requireArguments();

        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getString(ARGUMENT_TITLE))
                .setMessage(arguments.getString(ARGUMENT_MESSAGE))
                .setPositiveButton(R.string.update_button, (dialog, which) -> {
                    updateChosen = true;
                    try {
                        ActivityUtils.INSTANCE.forceUpdateApp(requireActivity());
                    } catch (ActivityNotFoundException ignored) {
                        // Neither the store app nor a browser is installed; the dialog just closes.
                    }
                })
                .setNegativeButton(R.string.screens_d_version_update_later, null)
                .create();
    }

    /**
     * Runs however the dialog was closed, but not when it is only being recreated for a
     * configuration change.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        if (activity == null || activity.isChangingConfigurations()) {
            return;
        }

        Intent target = getArguments() == null ? null : getArguments().getParcelable(ARGUMENT_TARGET);
        if (target != null && !updateChosen) {
            activity.startActivity(target);
        }

        if (activity instanceof VersionUpdateInfoActivity) {
            activity.finish();
        }
    }
}
