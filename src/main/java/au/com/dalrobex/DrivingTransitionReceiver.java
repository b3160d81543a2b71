/*
 * Turns a vehicle-entry broadcast into driving-reminder jobs by pairing every transition event
 * with the stored ticket list, queuing one job per event for each ticket flagged for reminders.
 */
package au.com.dalrobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the ACTION_DRIVING_TRANSITION broadcast that DrivingActivityRecognition asks Play
 * services for, and queues a driving reminder in BackgroundDrivingDetectedService for each active
 * ticket that has one, as Utils.updateTicketExpiryNotifications last stored them ("ValidTickets").
 */
public class DrivingTransitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a transition result stop here, before any preferences are read.
        if (!ActivityTransitionResult.hasResult(intent)) {
            return;
        }
        String validTickets = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("ValidTickets", null);
        if (validTickets == null) {
            return;
        }
        // A malformed stored list queues nothing, and a bad entry partway through stops both loops
        // but leaves jobs already queued in place.
        try {
            JSONArray tickets = new JSONArray(validTickets);
            // Two events and three flagged tickets queue six jobs.
            for (ActivityTransitionEvent event : ActivityTransitionResult.extractResult(intent).getTransitionEvents()) {
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject ticket = tickets.getJSONObject(i);
                    // A missing or non-boolean flag reads as false, so that ticket is skipped.
                    if (ticket.optBoolean("DrivingReminder")) {
                        Intent work = new Intent();
                        work.putExtra("activity_type", event.getActivityType());
                        work.putExtra("VehicleLabel", ticket.optString("VehicleLabel"));
                        work.putExtra("ZoneName", ticket.optString("ZoneName"));
                        // Missing fields arrive as an empty string or 0 instead of failing.
                        work.putExtra("TicketId", ticket.optInt("TicketId"));
                        BackgroundDrivingDetectedService.enqueueWork(context, work);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
