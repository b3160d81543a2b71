/*
 * Represents a recently used zone: display strings, pin coordinates and a logo URL, all public
 * fields set by the constructor. Equality depends only on ZoneName. getDistanceInteger turns the
 * Distance text into a whole number, or null.
 */
package au.com.dalrobex.models;

import android.text.TextUtils;

import java.util.List;

public class RecentZone {

    public String ZoneName;
    public String ZoneDescription;
    public String Distance;
    public String TariffDurationDisplay;
    public String TariffRateDisplay;
    public List<Double> PinCoordinates;
    public String ClientLogoURL;

    /**
     * tariffRateDisplay comes before tariffDurationDisplay in the parameter list. Both are
     * Strings, so swapping them at a call site still compiles.
     */
    public RecentZone(String zoneName,
                      String zoneDescription,
                      String distance,
                      String tariffRateDisplay,
                      String tariffDurationDisplay,
                      List<Double> pinCoordinates,
                      String ClientLogoURL) {
        this.ZoneName = zoneName;
        this.ZoneDescription = zoneDescription;
        this.Distance = distance;
        this.TariffDurationDisplay = tariffDurationDisplay;
        this.TariffRateDisplay = tariffRateDisplay;
        this.PinCoordinates = pinCoordinates;
        this.ClientLogoURL = ClientLogoURL;
    }

    @Override
    public boolean equals(Object o) {
        // Two zones with the same name are equal whatever their other fields hold. This zone's
        // ZoneName must be non-null, or the call throws NullPointerException.
        if (o != null && o instanceof RecentZone) {
            return this.ZoneName.equals(((RecentZone) o).ZoneName);
        }

        return false;
    }

    public Integer getDistanceInteger() {
        // A null or empty Distance gives null, and text that is not a number, such as "abc", also
        // ends in null through the catch.
        if (TextUtils.isEmpty(Distance)) {
            return null;
        }
        try {
            // The cast truncates toward zero: "12.7" gives 12 and "-0.5" gives 0.
            return (int) Double.parseDouble(Distance);
        } catch (NumberFormatException numberFormatException) {
            // Not a number: fall through to null
        }

        return null;
    }
}
