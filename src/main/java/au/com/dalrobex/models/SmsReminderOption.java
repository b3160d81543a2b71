package au.com.dalrobex.models;

/**
 * One entry of the server's SmsReminderOptionList (GET /ParkingTag/SmsReminderOptions), used for
 * both parking (SMS) and driving reminders. Read with plain Gson, so the field names are the JSON
 * keys: {"SmsReminderOptionId": 1, "Description": "Always send"}.
 */
public class SmsReminderOption {

    private int SmsReminderOptionId;
    private String Description;

    public int getSmsReminderOptionId() {
        return SmsReminderOptionId;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * The description, which is what an ArrayAdapter shows in the reminder spinners.
     */
    @Override
    public String toString() {
        return Description;
    }
}
