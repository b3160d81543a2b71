/*
 * Shows one parking transaction in a dialog with a close button and an email-invoice button.
 * newInstance stores the Transaction as a serializable argument, and onCreate reads it back into
 * the transaction field. onCreateDialog then fills an inflated layout from that field. So the
 * fragment must be created through newInstance, and onCreate must run before the dialog is built.
 * InvoiceEmailClickListener handles the email button and reads the same field.
 */
package au.com.dalrobex.profileSubMenus.parkingHistory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.com.dalrobex.BaseActivity;
import au.com.dalrobex.R;
import au.com.dalrobex.helper.Validation;
import au.com.dalrobex.models.Transaction;

public class ParkingDetails extends DialogFragment {

    /**
     * Package-private so InvoiceEmailClickListener can read it; null until onCreate runs.
     */
    Transaction transaction;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * transaction travels in the arguments bundle rather than as a constructor parameter.
     */
    public ParkingDetails() {

    }

    public static ParkingDetails newInstance(Transaction transaction) {
        ParkingDetails parkingDetails = new ParkingDetails();

        Bundle args = new Bundle();
        args.putSerializable("transaction", transaction);
        parkingDetails.setArguments(args);

        return parkingDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built with the constructor alone, getArguments returns null and this
        // line throws.
        transaction = (Transaction) getArguments().getSerializable("transaction");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Transaction Details")
                .setPositiveButton(R.string.parking_history_popup_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.email_invoice, new InvoiceEmailClickListener(this));


        // A null parent is passed because the view is handed to the dialog builder rather than
        // attached here.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.transaction_layout_dialog, null, false);
        ((TextView) layout.findViewById(R.id.motorist)).setText(Validation.removePrefixFromMobileNumber(
                transaction.getPhoneNumber()));
        ((TextView) layout.findViewById(R.id.transactionid)).setText(transaction.getExternalTransactionId());
        ((TextView) layout.findViewById(R.id.zoneinfo)).setText(transaction.getZoneName());
        ((TextView) layout.findViewById(R.id.dateField)).setText(transaction.getDateString());
        ((TextView) layout.findViewById(R.id.startTime)).setText(transaction.getStartTimeString());
        ((TextView) layout.findViewById(R.id.endTime)).setText(transaction.getEndTimeString());
        TextView registration = (TextView) layout.findViewById(R.id.licenseplate);
        // The registration state is added only in the DalroBex version, giving "plate / state"
        // instead of just "plate".
        if (((BaseActivity) getActivity()).isDalroBexVersion()) {
            registration.setText(transaction.getLicencePlate() + " / " + transaction.getStateOfRegistration());
        } else {
            registration.setText(transaction.getLicencePlate());
        }
        ((TextView) layout.findViewById(R.id.parkingduration)).setText(transaction.getDurationString());
        ((TextView) layout.findViewById(R.id.parkingcost)).setText(transaction.getCostString(transaction.getParkingCost()));


        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        // The buttons are looked up once the dialog is shown, when getButton can return them, and
        // the negative button's text then takes the accent color.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.accent));
            }
        });
        return dialog;
    }

}
