package au.com.dalrobex;

import android.net.Uri;

/**
 * Implemented by the activity that hosts PermitFragment; the fragment checks for it in onAttach
 * and passes interactions on as a Uri.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
