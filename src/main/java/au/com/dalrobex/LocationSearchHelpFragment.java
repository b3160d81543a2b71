/*
 * Shows the location search help as an AlertDialog built in onCreateDialog, with an optional Don't
 * show button and, in some cases, a Supported Locations button. The neutral button's listener is
 * attached in onResume, and tapping it opens a second dialog naming the stored client location.
 * Callers must call hideDontShow and set the dismiss listener before showing, since onCreateDialog
 * and onDismiss read those fields.
 */
package au.com.dalrobex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class LocationSearchHelpFragment extends DialogFragment {
    private OnDismissListener mOnDismissListener;

    /**
     * Read only in onCreateDialog, so setting it after the dialog is built has no effect.
     */
    private boolean hideNegativeButton;

    public void setmOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public void hideDontShow(boolean hide) {
        hideNegativeButton = hide;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialog = inflater.inflate(R.layout.park_search_help, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // client_location is read from the default preferences, while the Don't show flag is
        // written to the separate userDetails file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String location = prefs.getString("client_location", "");

        builder.setTitle(R.string.location_search_dialogue_title);
        builder.setPositiveButton("Got it", null);
        if (!hideNegativeButton) {
            // Choosing Don't show stores location_help_displayed as true; like any standard
            // AlertDialog button it also dismisses the dialog.
            builder.setNegativeButton("Don't show", (dialog1, which) -> requireContext().
                    getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("location_help_displayed", true)
                    .apply());
        }

        // The host activity must be a BaseActivity or this cast fails. The neutral button is added
        // only when isAucklandVersion is false and a client location is stored, and it gets its
        // click behaviour in onResume.
        if (!((BaseActivity) requireActivity()).isAucklandVersion() && !TextUtils.isEmpty(location)) {
            builder.setNeutralButton("Supported Locations", null);
        }

        builder.setView(dialog);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // neutral button click must be attached here, so that the dismissal of the dialog
        // can be handled by this dialog
        final Button neutralButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        // getButton returns null when no neutral button was added, which happens whenever the
        // condition in onCreateDialog was false.
        if (neutralButton != null) {
            neutralButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSupportedLocationsDialog();
                }
            });
        }

    }

    private void showSupportedLocationsDialog() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String location = prefs.getString("client_location", "");

        // The stored location is inserted into the resource's format string, with Locale.UK
        // deciding how any locale-sensitive specifiers render.
        String locationText = String.format(Locale.UK, getActivity().getString(R.string.parking_locations_available),
                location);

        SpannableStringBuilder builder = new SpannableStringBuilder(locationText);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Supported Locations");
        dialog.setMessage(builder);
        dialog.setPositiveButton(android.R.string.ok, null);
        // This dialog opens on top of the help dialog, which stays open because the neutral
        // listener does not dismiss it.
        dialog.create().show();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional; the dismissal is forwarded only when one was set.
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss();
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

}
