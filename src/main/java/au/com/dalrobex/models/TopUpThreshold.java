package au.com.dalrobex.models;

/**
 * One entry of the server's TopUpThresholdList (GET /ParkingTag/TopUpThreshold): the balance in
 * whole dollars below which the account is topped up, and its label. Read with plain Gson, so the
 * field names are the JSON keys: {"Amount": 5, "Description": "$5"}.
 */
public class TopUpThreshold {

    private int Amount;
    private String Description;

    public int getAmount() {
        return Amount;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * The label, which is what an ArrayAdapter shows in the threshold spinner.
     */
    @Override
    public String toString() {
        return Description;
    }
}
