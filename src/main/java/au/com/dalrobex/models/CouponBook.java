/*
 * Describes a book of coupons under one permit: id, number, type, price, remaining count, and
 * start and end dates held as strings. On first request, CouponDateUtils.parseDate turns each date
 * string into a Date, and the result is cached. Setting a new date string clears the matching
 * cache, so the next read parses again. The remaining count is kept as text and parsed back to an
 * int on every read.
 */
package au.com.dalrobex.models;

import au.com.dalrobex.helper.CouponDateUtils;

import java.util.Date;

public class CouponBook {
    private int PermitID;
    private String PermitNumber;
    private String PermitType;
    private String StartDate;
    private String EndDate;
    private double Price;
    /**
     * The constructor and setter both fill this from an int, so parseInt in the getter reads back
     * the same number.
     */
    private String RemainingCoupons;
    /**
     * A null parsed date means either it has not been parsed yet or the last parse returned null.
     */
    private Date parsedStartDate;
    private Date parsedEndDate;

    public CouponBook(int permitID, String permitNumber, String permitType, String startDate, String endDate, double price, int remainingCoupons) {
        PermitID = permitID;
        PermitNumber = permitNumber;
        PermitType = permitType;
        StartDate = startDate;
        EndDate = endDate;
        Price = price;
        // An argument of 5 is stored as "5", which getRemainingCoupons turns back into 5.
        RemainingCoupons = String.valueOf(remainingCoupons);
    }

    public int getPermitID() {
        return PermitID;
    }

    public void setPermitID(int permitID) {
        PermitID = permitID;
    }

    public String getPermitNumber() {
        return PermitNumber;
    }

    public void setPermitNumber(String permitNumber) {
        PermitNumber = permitNumber;
    }

    public String getPermitType() {
        return PermitType;
    }

    public void setPermitType(String permitType) {
        PermitType = permitType;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
        // Clearing the cache makes getParsedStartDate parse the new string instead of returning
        // the date from the old one.
        parsedStartDate = null;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
        // Clearing the cache makes getParsedEndDate parse the new string on its next call.
        parsedEndDate = null;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getRemainingCoupons() {
        if (RemainingCoupons == null) {
            // No count given: treat as unlimited
            return Integer.MAX_VALUE;
        }
        return Integer.parseInt(RemainingCoupons);
    }

    public void setRemainingCoupons(int remainingCoupons) {
        RemainingCoupons = String.valueOf(remainingCoupons);
    }

    /**
     * Parses once and reuses the result until setStartDate resets the cache. If parsing yields
     * null, the next call parses again.
     */
    public Date getParsedStartDate() {
        if (parsedStartDate == null) {
            parsedStartDate = CouponDateUtils.parseDate(StartDate);
        }
        return parsedStartDate;
    }

    /**
     * Same caching as getParsedStartDate; setEndDate resets it.
     */
    public Date getParsedEndDate() {
        if (parsedEndDate == null) {
            parsedEndDate = CouponDateUtils.parseDate(EndDate);
        }
        return parsedEndDate;
    }
}
