/*
 * Serializable description of a promotion: name, per-hour discount, discount cap and discounted
 * per-hour cost. The two per-hour values are strings, while the cap is an int.
 * DiscountedCostPerHour is public, so it can be read or written directly as well as through its
 * accessors.
 */
package au.com.dalrobex.models;

import java.io.Serializable;

public class PromotionDetails implements Serializable {

    private String PromotionName;
    private String DiscountPerHour;
    private int DiscountCap;
    public String DiscountedCostPerHour;

    public String getPromotionName() {
        return PromotionName;
    }

    public void setPromotionName(String promotionName) {
        PromotionName = promotionName;
    }

    public String getDiscountPerHour() {
        return DiscountPerHour;
    }

    public void setDiscountPerHour(String discountPerHour) {
        DiscountPerHour = discountPerHour;
    }

    public int getDiscountCap() {
        return DiscountCap;
    }

    public void setDiscountCap(int discountCap) {
        DiscountCap = discountCap;
    }

    public String getDiscountedCostPerHour() {
        return DiscountedCostPerHour;
    }

    public void setDiscountedCostPerHour(String discountedCostPerHour) {
        DiscountedCostPerHour = discountedCostPerHour;
    }
}
