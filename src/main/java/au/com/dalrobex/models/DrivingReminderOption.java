/*
 * Plain data holder that pairs an integer SMS reminder option id with its description text,
 * through getters and setters on two private fields.
 */
package au.com.dalrobex.models;

public class DrivingReminderOption {

    public int getSmsReminderOptionId() {
        return SmsReminderOptionId;
    }

    public void setSmsReminderOptionId(int smsReminderOptionId) {
        SmsReminderOptionId = smsReminderOptionId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    private int SmsReminderOptionId;
    private String Description;

}
