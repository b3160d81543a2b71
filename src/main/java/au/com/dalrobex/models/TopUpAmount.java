package au.com.dalrobex.models;

/**
 * One entry of the server's TopUpAmountList (GET /ParkingTag/TopUpAmount): an automatic top-up
 * amount in whole dollars and its label. Read with plain Gson, so the field names are the JSON
 * keys: {"Amount": 10, "Description": "$10"}.
 */
public class TopUpAmount {

    private int Amount;
    private String Description;

    public int getAmount() {
        return Amount;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * The label, which is what an ArrayAdapter shows in the top-up spinner.
     */
    @Override
    public String toString() {
        return Description;
    }
}
