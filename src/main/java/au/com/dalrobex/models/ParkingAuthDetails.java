/*
 * Bundles a list of parking authorities with a list of zone lists. The no-argument constructor
 * leaves both null until the setters run. The fields are package-private, so code in the same
 * package can also reach them directly.
 */
package au.com.dalrobex.models;

import java.util.List;

public class ParkingAuthDetails {
    List<ParkingAuthority> parkAuths;
    List<List<Zone>> zones;

    public ParkingAuthDetails() {
    }

    public ParkingAuthDetails(List<ParkingAuthority> parkAuths, List<List<Zone>> zones) {
        this.parkAuths = parkAuths;
        this.zones = zones;
    }

    public List<ParkingAuthority> getParkAuths() {
        return parkAuths;
    }

    public void setParkAuths(List<ParkingAuthority> parkAuths) {
        this.parkAuths = parkAuths;
    }

    public List<List<Zone>> getZones() {
        return zones;
    }

    public void setZones(List<List<Zone>> zones) {
        this.zones = zones;
    }
}
