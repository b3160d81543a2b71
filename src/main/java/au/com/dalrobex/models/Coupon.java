/*
 * Pairs a coupon type id with a permit type string; the constructor sets both, and the accessors
 * read or replace them.
 */
package au.com.dalrobex.models;

public class Coupon {
    private int CouponTypeID;
    private String permitType;

    public Coupon(int couponTypeID, String permitType) {
        CouponTypeID = couponTypeID;
        this.permitType = permitType;
    }

    public int getCouponTypeID() {
        return CouponTypeID;
    }

    public void setCouponTypeID(int couponTypeID) {
        CouponTypeID = couponTypeID;
    }

    public String getPermitType() {
        return permitType;
    }

    public void setPermitType(String permitType) {
        this.permitType = permitType;
    }
}
