/*
 * Builds the rating AlertDialog from a DialogOptions object and wires each button to a preference
 * update followed by the optional OnClickButtonListener. The positive button, always present,
 * opens a store listing and turns off future prompts. The neutral button records a remind
 * interval, and the negative button turns off future prompts. Neutral and negative appear only
 * when the options ask for them. The listener receives the DialogInterface button constant, which
 * AppRateHelper compares against BUTTON_NEUTRAL.
 */
package au.com.dalrobex.apprate.v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class DialogManager {

    /**
     * Private constructor, so the class is reached only through the static create method.
     */
    private DialogManager() {
        super();
    }

    static Dialog create(final Context context, final DialogOptions options) {

        final AlertDialog.Builder builder = Utils.getDialogBuilder(context);
        builder.setMessage(options.getMessageText(context));

        if (options.shouldShowTitle()) {
            builder.setTitle(options.getTitleText(context));
        }

        builder.setCancelable(options.getCancelable());

        // A custom view, when given, is shown along with the message text.
        final View view = options.getView();
        if (view != null) {
            builder.setView(view);
        }

        final OnClickButtonListener listener = options.getListener();
        builder.setPositiveButton(options.getPositiveText(context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only GOOGLEPLAY selects the Play intent. The other value, AMAZON, gets the
                // Amazon Appstore intent.
                Intent intent = (options.getStoreType() == StoreType.GOOGLEPLAY) ? IntentHelper.createIntentForGooglePlay(context) :
                        IntentHelper.createIntentForAmazonAppstore(context);
                // If startActivity throws, such as ActivityNotFoundException when nothing handles
                // the intent, the preference write and listener call below are skipped.
                context.startActivity(intent);
                PreferenceHelper.setAgreeShowDialog(context, false);
                // The preference is written before the listener runs, so a listener that reads it
                // sees the updated state.
                if (null != listener) {
                    listener.onClickButton(which);
                }
            }
        });

        if (options.shouldShowNeutralButton()) {
            builder.setNeutralButton(options.getNeutralText(context),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setRemindInterval(context);
                            if (null != listener) {
                                listener.onClickButton(which);
                            }
                        }
                    });
        }

        if (options.shouldShowNegativeButton()) {
            builder.setNegativeButton(options.getNegativeText(context),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setAgreeShowDialog(context, false);
                            if (null != listener) {
                                listener.onClickButton(which);
                            }
                        }
                    });
        }

        return builder.create();
    }
}
