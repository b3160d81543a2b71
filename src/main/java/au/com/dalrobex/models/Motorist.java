/*
 * Holds one motorist's record: id, status, primary vehicle id, two reminder options, phone number,
 * a user object of no fixed type, and a list of Link entries. Most accessors mirror their field
 * one to one. The exception is getName and setName, which read and write the Label field.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;
import java.util.List;

public class Motorist {

    private int MotoristId;
    private String Label;
    private String MotoristStatus;
    private int PrimaryVehicleId;
    private int SmsReminderOption;
    private int DrivingReminderOption;
    private String PhoneNumber;
    /**
     * Typed as Object, so callers must cast it to whatever shape they expect.
     */
    private Object User;
    /**
     * Starts as an empty list, so getLinks returns non-null unless setLinks has been given null.
     */
    private List<Link> Links = new ArrayList<Link>();

    public int getMotoristId() {
        return MotoristId;
    }

    public void setMotoristId(int motoristId) {
        this.MotoristId = motoristId;
    }

    public String getMotoristStatus() {
        return MotoristStatus;
    }

    public void setMotoristStatus(String MotoristStatus) {
        this.MotoristStatus = MotoristStatus;
    }

    /**
     * Returns Label; this class has no field called Name.
     */
    public String getName() {
        return Label;
    }

    public void setName(String name) {
        this.Label = name;
    }

    public int getPrimaryVehicleId() {
        return PrimaryVehicleId;
    }

    public void setPrimaryVehicleId(int primaryVehicleId) {
        this.PrimaryVehicleId = primaryVehicleId;
    }

    public int getSmsReminderOption() {
        return SmsReminderOption;
    }

    public void setSmsReminderOption(int smsReminderOption) {
        this.SmsReminderOption = smsReminderOption;
    }

    public int getDrivingReminderOption() {
        return DrivingReminderOption;
    }

    public void setDrivingReminderOption(int drivingReminderOption) {
        this.DrivingReminderOption = drivingReminderOption;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }

    public Object getUser() {
        return User;
    }

    public void setUser(Object User) {
        this.User = User;
    }

    public List<Link> getLinks() {
        return Links;
    }

    public void setLinks(List<Link> links) {
        this.Links = links;
    }

}
