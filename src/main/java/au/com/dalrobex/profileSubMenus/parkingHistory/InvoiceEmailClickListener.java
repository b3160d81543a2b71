/*
 * Builds an invoice email for the transaction held by a ParkingDetails dialog and passes it to
 * whichever app the user picks. When the dialog's negative button is tapped, onClick reads each
 * detail from parkingDetails.transaction and formats them into a plain-text body. The subject
 * carries the external transaction ID. It then launches a chooser through the fragment and
 * dismisses the dialog. The fragment's onCreate must already have set the transaction.
 */
package au.com.dalrobex.profileSubMenus.parkingHistory;

import android.content.DialogInterface;
import android.content.Intent;

import au.com.dalrobex.helper.Validation;

class InvoiceEmailClickListener implements DialogInterface.OnClickListener {

    /**
     * The fragment supplies both the transaction data and the startActivity call, so it must still
     * be attached to an activity when the button is tapped.
     */
    final ParkingDetails parkingDetails;

    InvoiceEmailClickListener(ParkingDetails parkingDetails) {
        this.parkingDetails = parkingDetails;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward apps that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "Parking Invoice " + parkingDetails.transaction.getExternalTransactionId());
        StringBuilder email = new StringBuilder();

        // Unlike the dialog, the plate line always includes the state. GST is an eleventh of the
        // GST-inclusive parking cost, so "5.50" gives "0.50". A non-numeric or null cost throws, and the decimal
        // separator follows the default locale.
        email.append("Motorist - " + Validation.removePrefixFromMobileNumber(
                parkingDetails.transaction.getPhoneNumber())).append("\n\n")
                .append("Transaction ID - " + parkingDetails.transaction.getExternalTransactionId()).append("\n\n")
                .append("Zone - " + parkingDetails.transaction.getZoneName()).append("\n\n")
                .append("Date - " + parkingDetails.transaction.getDateString()).append("\n\n")
                .append("Start Time - " + parkingDetails.transaction.getStartTimeString()).append("\n\n")
                .append("End Time - " + parkingDetails.transaction.getEndTimeString()).append("\n\n")
                .append("License Plate - " + parkingDetails.transaction.getLicencePlate() + " / " +
                        parkingDetails.transaction.getStateOfRegistration()).append("\n\n")
                .append("Duration - " + parkingDetails.transaction.getDurationString()).append("\n\n")
                .append("Cost - " + parkingDetails.transaction.getCostString(parkingDetails.transaction.getParkingCost())).append("\n\n")
                .append("GST - $" + String.format("%.2f", Float.parseFloat(parkingDetails.transaction.getParkingCost()) / 11.0)).append("\n\n")
                .append("------------------------------------------------------------------" + "\n\n")
                .append("ABN No. 00000000000" + "\n\n")
                .append("Example Parking\nPh: 1300 000 000\nEmail address: support@parking.example");

        i.putExtra(Intent.EXTRA_TEXT, email.toString());
        // The details dialog is dismissed once the chooser is started, whether or not an email is
        // then sent.
        parkingDetails.startActivity(Intent.createChooser(i, "Send mail..."));
        dialog.dismiss();
    }
}
