/*
 * Describes a parking authority by id, name, zone prefix and a list of Link entries. toString is
 * overridden, so code that renders the object as text shows only the name, and shows nothing
 * useful when Name is unset.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;
import java.util.List;

public class ParkingAuthority {
    private int ParkingAuthorityId;
    private String Name;
    private String ZonePrefix;

    /**
     * Starts as an empty list rather than null.
     */
    private List<Link> Links = new ArrayList<Link>();

    public int getParkingAuthorityId() {
        return ParkingAuthorityId;
    }

    /**
     * The parameter is named multiSelectId, but its value is stored as ParkingAuthorityId.
     */
    public void setParkingAuthorityId(int multiSelectId) {
        this.ParkingAuthorityId = multiSelectId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public List<Link> getLinks() {
        return Links;
    }

    public void setLinks(List<Link> links) {
        this.Links = links;
    }

    @Override

    /**
     * Returns only the authority name.
     */
    public String toString() {
        return Name;
    }

    public String getZonePrefix() {
        return ZonePrefix;
    }

    public void setZonePrefix(String zonePrefix) {
        ZonePrefix = zonePrefix;
    }
}
