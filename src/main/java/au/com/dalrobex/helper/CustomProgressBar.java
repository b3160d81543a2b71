/*
 * Shows and hides one title-less progress dialog with a transparent background, built from a
 * layout resource, through a lazily created shared instance that keeps the current dialog in
 * mDialog.
 */
package au.com.dalrobex.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import au.com.dalrobex.R;

public class CustomProgressBar {
    public static CustomProgressBar mCShowProgress;
    public Dialog mDialog;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static CustomProgressBar getInstance() {
        if (mCShowProgress == null)
            mCShowProgress = new CustomProgressBar();

        return mCShowProgress;
    }

    public void showProgress(Context context, boolean bCancellableDialog) {
        // Each call replaces mDialog, so any dialog still showing is dismissed first.
        hideProgress();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // One flag decides both whether the back key cancels the dialog and whether a touch
        // outside it does.
        mDialog.setCancelable(bCancellableDialog);
        mDialog.setCanceledOnTouchOutside(bCancellableDialog);
        mDialog.show();
    }


    /**
     * Does nothing when no dialog is held, and clearing the field makes a second call a no-op.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
