// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// Parking map (/ParkingLocator/*): parcels around a point with filters and grouping levels, zone
// search, nearby suburbs and the client/suburb list.
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapApi {
    private final Store s;

    MapApi(Store s) { this.s = s; }

    void routes(Http.Router router) {
        // Older map screen and the launcher shortcut: {filter, lat, lng, distance} -> {ParkingParcels}.
        router.on("POST", "/ParkingLocator/ParkingMap", r -> {
            s.session(r, true);
            JsonObject b = r.requireJson();
            double lat = Double.parseDouble(Http.required(Http.str(b, "lat"), "lat"));
            double lng = Double.parseDouble(Http.required(Http.str(b, "lng"), "lng"));
            double distance = Double.parseDouble(Http.required(Http.str(b, "distance"), "distance"));
            List<Object> parcels = new ArrayList<>();
            for (Store.Zone z : zonesWithin(lat, lng, distance, Http.object(b, "filter"))) {
                parcels.add(obj("TotalBays", z.totalBays, "CenterPoint", z.centre, "StartPoint", z.polygon.get(0),
                        "EndPoint", z.polygon.get(1), "ParkingType", z.bayType, "SideOfStreet", z.side, "StreetName", z.shortName,
                        "AvailBays", s.availableBays(z), "Tariff", Http.withLowerAliases(s.tariffJson(z.tariff)),
                        "TariffName", z.tariff == null ? "" : z.tariff.name, "ZoneName", z.name));
            }
            return obj("lat", lat, "lng", lng, "distance", distance, "ParkingParcels", parcels);
        });
        router.on("GET", "/ParkingLocator/ParkingMap/GetNearBySuburbs", r -> {
            s.session(r, true);
            double lat = Double.parseDouble(Http.required(r.q("Latitude"), "Latitude"));
            double lng = Double.parseDouble(Http.required(r.q("Longitude"), "Longitude"));
            List<JsonObject> subs = new ArrayList<>(s.suburbs.values());
            subs.sort(Comparator.comparingDouble(x -> Store.distanceMeters(centre(x), lat, lng)));
            List<Object> out = new ArrayList<>();
            for (JsonObject sub : subs) {
                double d = Store.distanceMeters(centre(sub), lat, lng);
                if (d > 50_000 || out.size() >= 5) break;
                out.add(obj("ClientName", Http.str(s.authorities.get(Http.integer(sub, "ParkingAuthorityId")), "Name"),
                        "Id", Http.str(sub, "Id"), "Name", Http.str(sub, "Name"), "BayPrefix", Http.str(sub, "BayPrefix"),
                        "Distance", Math.round(d) * 1.0));
            }
            return obj("suburbs", out);
        });
        router.on("GET", "/ParkingLocator/ParkingMap/GetAllSuburbs", r -> {
            s.session(r, true);
            List<Object> clients = new ArrayList<>();
            for (JsonObject a : s.authorities.values()) {
                int id = Http.integer(a, "ParkingAuthorityId");
                List<Object> subs = new ArrayList<>();
                for (JsonObject sub : s.suburbs.values()) {
                    if (Http.integer(sub, "ParkingAuthorityId") == id) {
                        subs.add(obj("Id", Http.str(sub, "Id"), "Name", Http.str(sub, "Name"), "BayPrefix", Http.str(sub, "BayPrefix")));
                    }
                }
                clients.add(obj("Id", String.valueOf(id), "Name", Http.str(a, "Name"), "Suburbs", subs));
            }
            return obj("clients", clients);
        });

        // Current map screen (Retrofit): {filter, lat, lng, distance} -> {GroupingLevel, ParcelDataList}.
        router.on("POST", "/ParkingLocator/ParkingMapV2", r -> {
            s.session(r, true);
            JsonObject b = r.requireJson();
            double lat = Double.parseDouble(Http.required(Http.str(b, "lat"), "lat"));
            double lng = Double.parseDouble(Http.required(Http.str(b, "lng"), "lng"));
            double distance = or(Http.dbl(b, "distance"), 500.0);
            String level = distance <= 500 ? "DETAILED_LEVEL" : distance <= 2000 ? "STREET_LEVEL" : distance <= 10000 ? "SUBURB_LEVEL" : "CLIENT_LEVEL";
            List<Store.Zone> found = zonesWithin(lat, lng, distance, Http.object(b, "filter"));
            List<Object> parcels = new ArrayList<>();
            if (level.equals("DETAILED_LEVEL") || level.equals("STREET_LEVEL")) {
                for (Store.Zone z : found) parcels.add(parcel(z, lat, lng));
            } else {
                Map<String, List<Store.Zone>> groups = new LinkedHashMap<>();
                for (Store.Zone z : found) {
                    String key = level.equals("SUBURB_LEVEL") ? "S" + z.suburbId : "A" + z.authorityId;
                    groups.computeIfAbsent(key, k -> new ArrayList<>()).add(z);
                }
                for (Map.Entry<String, List<Store.Zone>> g : groups.entrySet()) parcels.add(groupParcel(g.getKey(), g.getValue(), lat, lng));
            }
            return obj("GroupingLevel", level, "ParcelDataList", parcels);
        });
        router.on("GET", "/ParkingLocator/ParkingMapV2/SearchZone", r -> {
            s.session(r, true);
            String q = Http.required(r.q("zoneName"), "zoneName").trim().toLowerCase(Locale.ROOT);
            Double lat = r.q("lat") == null ? null : Double.parseDouble(r.q("lat"));
            Double lng = r.q("lng") == null ? null : Double.parseDouble(r.q("lng"));
            List<Store.Zone> hits = new ArrayList<>();
            for (Store.Zone z : s.zones.values()) {
                boolean meter = z.meterIds.stream().anyMatch(m -> m.toLowerCase(Locale.ROOT).startsWith(q));
                if (z.name.toLowerCase(Locale.ROOT).startsWith(q) || z.shortName.toLowerCase(Locale.ROOT).contains(q) || meter) hits.add(z);
            }
            if (lat != null && lng != null) hits.sort(Comparator.comparingDouble(z -> Store.distanceMeters(z.centre, lat, lng)));
            List<Object> parcels = new ArrayList<>();
            for (Store.Zone z : hits) parcels.add(parcel(z, lat, lng));
            return obj("GroupingLevel", "DETAILED_LEVEL", "ParcelDataList", parcels);
        });
    }

    private static double or(Double v, Double def) { return v != null ? v : def == null ? 0 : def; }

    private static double[] centre(JsonObject sub) {
        return new double[]{sub.getAsJsonArray("Centre").get(0).getAsDouble(), sub.getAsJsonArray("Centre").get(1).getAsDouble()};
    }

    /** Zones whose centre lies within the radius and that pass the ParkingLocatorFilter (types, min stay, cost, availability). */
    private List<Store.Zone> zonesWithin(double lat, double lng, double distance, JsonObject f) {
        List<Store.Zone> out = new ArrayList<>();
        for (Store.Zone z : s.zones.values()) {
            if (Store.distanceMeters(z.centre, lat, lng) > distance) continue;
            if (f != null && !passes(z, f)) continue;
            out.add(z);
        }
        out.sort(Comparator.comparingDouble(z -> Store.distanceMeters(z.centre, lat, lng)));
        return out;
    }

    private boolean passes(Store.Zone z, JsonObject f) {
        boolean publicParking = !Boolean.FALSE.equals(Http.bool(f, "PublicParking"));
        boolean disabled = !Boolean.FALSE.equals(Http.bool(f, "DisabledParking"));
        boolean loading = !Boolean.FALSE.equals(Http.bool(f, "LoadingZone"));
        boolean typeOk = z.bayType == 4 ? disabled : z.bayType == 2 ? loading : publicParking;
        if (!typeOk) return false;
        Integer minDuration = Http.integer(f, "MinDuration");
        if (minDuration != null && minDuration > 0 && z.tariff != null && z.tariff.maxStay < minDuration) return false;
        Integer maxCost = Http.integer(f, "MaxCostPerHour");
        if (maxCost != null && maxCost >= 0 && Store.cost(z.tariff, 60) > maxCost) return false;
        String want = Http.str(f, "Availability");
        if (want != null) {
            String have = Store.availability(s.availableBays(z), z.totalBays);
            int rankHave = rank(have), rankWant = rank(want.toUpperCase(Locale.ROOT));
            if (rankHave == 0 || rankHave < rankWant) return false;
        }
        return true;
    }

    private static int rank(String a) {
        switch (a) {
            case "HIGH": return 3;
            case "MEDIUM": return 2;
            case "LOW": return 1;
            default: return 0;
        }
    }

    private static JsonObject latLng(double[] p) { return obj("Latitude", p[0], "Longitude", p[1]); }

    /** The ParkingZoneParcel model (UPPER_CAMEL_CASE keys; LatLng as {Latitude, Longitude}). */
    private JsonObject parcel(Store.Zone z, Double lat, Double lng) {
        List<Object> polygon = new ArrayList<>();
        for (double[] p : z.polygon) polygon.add(latLng(p));
        Store.Tariff t = z.tariff;
        return obj("ZoneName", z.name, "StreetName", z.shortName, "TariffDisplayString", Store.rateLabel(t),
                "MaxStayDisplayString", t == null ? "" : Store.hoursLabel(t.maxStay),
                "DistanceInMeters", lat == null || lng == null ? null : (double) Math.round(Store.distanceMeters(z.centre, lat, lng)),
                "IsFreeParking", z.isFree(), "Availability", Store.availability(s.availableBays(z), z.totalBays),
                "TariffName", t == null ? "" : t.name, "ParkingType", String.valueOf(z.bayType), "Tariff", s.tariffJson(t),
                "TotalBays", z.totalBays, "IsAppParkingAllowed", z.appParkingAllowed && !z.isFree(),
                "CenterPointCoordinates", latLng(z.centre), "PolygonCoordinates", polygon,
                "ClientLogoURL", Http.str(s.authorities.get(z.authorityId), "ClientLogoUrl"));
    }

    /** A suburb- or council-level summary parcel for zoomed-out maps (not parkable itself). */
    private JsonObject groupParcel(String key, List<Store.Zone> zones, double lat, double lng) {
        int total = 0, avail = 0;
        double cLat = 0, cLng = 0;
        for (Store.Zone z : zones) {
            total += z.totalBays;
            avail += s.availableBays(z);
            cLat += z.centre[0];
            cLng += z.centre[1];
        }
        double[] c = {cLat / zones.size(), cLng / zones.size()};
        String name;
        if (key.startsWith("S")) {
            JsonObject sub = s.suburbs.get(key.substring(1));
            name = sub == null ? "" : Http.str(sub, "Name");
            if (sub != null) c = centre(sub);
        } else {
            name = Http.str(s.authorities.get(Integer.parseInt(key.substring(1))), "Name");
        }
        return obj("ZoneName", null, "StreetName", name, "TariffDisplayString", zones.size() + " zones", "MaxStayDisplayString", "",
                "DistanceInMeters", (double) Math.round(Store.distanceMeters(c, lat, lng)), "IsFreeParking", false,
                "Availability", Store.availability(avail, total), "TariffName", "", "ParkingType", "-1", "Tariff", null,
                "TotalBays", total, "IsAppParkingAllowed", false, "CenterPointCoordinates", latLng(c), "PolygonCoordinates", null,
                "ClientLogoURL", null);
    }
}
