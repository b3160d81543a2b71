/*
 * Serializable record of an off-street parking stay: entry time as a string, amount as a double
 * and duration as an int. Each has a getter and setter, and each defaults to null or 0 until set.
 */
package au.com.dalrobex.models;

import java.io.Serializable;

public class OffstreetParkingDetails implements Serializable{
    private String EntryTime;
    private double Amount;
    private int Duration;

    public String getEntryTime() {
        return EntryTime;
    }

    public void setEntryTime(String entryTime) {
        EntryTime = entryTime;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
}
