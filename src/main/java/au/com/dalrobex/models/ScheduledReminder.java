/*
 * Describes a reminder to fire at a given date, with a tag, title, message and transaction id, and
 * builds the PendingIntent that delivers it. createAlarmPendingIntent puts this whole Serializable
 * object into an Intent aimed at AlarmReceiver. It uses getUniqueReminderIdentifier as the request
 * code.
 */
package au.com.dalrobex.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import au.com.dalrobex.AlarmReceiver;
import au.com.dalrobex.helper.Utils;

import java.io.Serializable;
import java.util.Date;

public class ScheduledReminder implements Serializable {
    private Date ScheduledDate;
    private String Tag;
    private String Title;
    private String Message;
    private Long TransactionId;

    public Date getScheduledDate() {
        return ScheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        ScheduledDate = scheduledDate;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getUniqueReminderIdentifier() {
        // TransactionId and Tag must both be non-null, and the int arithmetic wraps on overflow.
        // For example, transaction 100 with a tag hash of 3 gives 97, so different tags on one
        // transaction usually give different codes.
        return TransactionId.intValue() - getTag().hashCode();
    }

    public Long getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(Long transactionId) {
        TransactionId = transactionId;
    }

    public PendingIntent createAlarmPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("scheduledReminder", this);
        // Android treats the same request code with an equal intent as one PendingIntent, so
        // calling this again for the same transaction and tag yields a matching one.
        return PendingIntent.getBroadcast(context, getUniqueReminderIdentifier(),
                intent, Utils.GetPendingIntentFlag());
    }
}
