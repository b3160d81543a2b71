/*
 * Serializable record of a vehicle attached to a permit: detail id, registration number,
 * registration state and status. The constructor sets all four at once, and the setters can change
 * each one later.
 */
package au.com.dalrobex.models;

import java.io.Serializable;

public class PermitVehicle implements Serializable {
    /**
     * A boxed Integer, so unlike an int this id can be null.
     */
    private Integer PermitVehicleDetailID;
    private String RegistrationNumber;
    private String RegistrationState;
    private String Status;

    public PermitVehicle(Integer permitVehicleDetailID, String registrationNumber, String registrationState, String status) {
        PermitVehicleDetailID = permitVehicleDetailID;
        RegistrationNumber = registrationNumber;
        RegistrationState = registrationState;
        Status = status;
    }

    public Integer getPermitVehicleDetailID() {
        return PermitVehicleDetailID;
    }

    public void setPermitVehicleDetailID(Integer permitVehicleDetailID) {
        PermitVehicleDetailID = permitVehicleDetailID;
    }

    public String getRegistrationNumber() {
        return RegistrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        RegistrationNumber = registrationNumber;
    }

    public String getRegistrationState() {
        return RegistrationState;
    }

    public void setRegistrationState(String registrationState) {
        RegistrationState = registrationState;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
