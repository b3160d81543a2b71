/*
 * Describes a stretch of street parking: total and available bays, parking type, side of street,
 * street name, three point arrays, a tariff object and a tariff name. Most accessors store and
 * return values unchanged; only getTariffName alters what it returns.
 */
package au.com.dalrobex.models;

import android.text.TextUtils;

public class ParkingSpaceParcel {

    private int TotalBays;
    /**
     * The point arrays are stored and returned by reference, so callers share them with this
     * object.
     */
    private double[] CenterPoint;
    private double[] StartPoint;
    private double[] EndPoint;
    private int ParkingType;
    private String SideOfStreet;
    private String StreetName;
    /**
     * Set separately from TotalBays; nothing here keeps this value at or below the total.
     */
    private int AvailBays;
    /**
     * This field has the same name as its type, so inside this class the bare name Tariff, used as
     * a value, means this field.
     */
    private Tariff Tariff;
    /**
     * There is no setter for this field in this class.
     */
    private String TariffName;

    public String getTariffName() {
        // Null and empty both come back as "", so callers can display the result without a null
        // check.
        return TextUtils.isEmpty(TariffName) ? "" : TariffName;
    }

    public String getStreetName() {
        return StreetName;
    }

    public void setStreetName(String streetName) {
        StreetName = streetName;
    }

    public int getTotalBays() {
        return TotalBays;
    }

    public void setTotalBays(int totalBays) {
        TotalBays = totalBays;
    }

    public int getAvailBays() {
        return AvailBays;
    }

    public void setAvailBays(int availBays) {
        AvailBays = availBays;
    }

    public int getParkingType() {
        return ParkingType;
    }

    public void setParkingType(int parkingType) {
        this.ParkingType = parkingType;
    }

    public String getSideOfStreet() {
        return SideOfStreet;
    }

    public void setSideOfStreet(String sideOfStreet) {
        this.SideOfStreet = sideOfStreet;
    }

    public Tariff getTariff() {
        return this.Tariff;
    }

    public void setTariff(Tariff tariff) {
        this.Tariff = tariff;
    }

    public double[] getCenterPoint() {
        return CenterPoint;
    }

    public void setCenterPoint(double[] pointArray) {
        this.CenterPoint = pointArray;
    }

    public double[] getStartPoint() {
        return StartPoint;
    }

    public void setStartPoint(double[] pointArray) {
        this.StartPoint = pointArray;
    }

    public double[] getEndPoint() {
        return EndPoint;
    }

    public void setEndPoint(double[] pointArray) {
        this.EndPoint = pointArray;
    }
}
