// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// Parking area: parking authorities, zones (by name, meter id, location), tariffs and ticket cost,
// tickets (create, list active, stop), promotions, driving reminders, transaction history and the
// PDF receipts.
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.err;
import static au.com.dalrobex.stubs.backend.Http.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ParkingApi {
    private final Store s;

    ParkingApi(Store s) { this.s = s; }

    void routes(Http.Router router) {
        router.on("GET", "/ParkingTag/ParkingAuthorities", r -> {
            s.session(r, true);
            List<Object> list = new ArrayList<>();
            for (JsonObject a : s.authorities.values()) list.add(authorityJson(a));
            return obj("ParkingAuthorityList", list);
        });

        // Zones.
        router.on("GET", "/ParkingTag/Zones", r -> {
            s.session(r, true);
            double lat = number(r, "latitude"), lng = number(r, "longitude");
            double maxDistance = r.q("maxDistance") == null ? 0 : number(r, "maxDistance");
            if (maxDistance <= 0) maxDistance = s.seedInt("nearbyZonesRadiusMeters", 2000);
            List<Store.Zone> near = new ArrayList<>();
            for (Store.Zone z : s.zones.values()) if (Store.distanceMeters(z.centre, lat, lng) <= maxDistance) near.add(z);
            near.sort(Comparator.comparingDouble(z -> Store.distanceMeters(z.centre, lat, lng)));
            List<Object> list = new ArrayList<>();
            for (Store.Zone z : near.subList(0, Math.min(near.size(), s.seedInt("nearbyZonesMaxResults", 10)))) {
                list.add(zoneJson(z, Math.round(Store.distanceMeters(z.centre, lat, lng)) * 1.0, null));
            }
            return obj("ZoneList", list);
        });
        router.on("GET", "/ParkingTag/Zones/VerifyZone/{name}", r -> {
            Store.Session ses = s.session(r, true);
            Store.Zone z = s.requireZone(r.var(0));
            Integer vehicleId = r.q("vehicleId") == null ? null : AccountApi.parseId(r.q("vehicleId"));
            Store.Account a = s.accountOf(ses);
            JsonObject zone = zoneJson(z, null, a == null || vehicleId == null || vehicleId == 0 ? null : vehicleId);
            // Most screens read UPPER_CAMEL_CASE keys; the beacon handler reads this body with a plain Gson.
            return Http.withLowerAliases(zone);
        });
        router.on("GET", "/ParkingTag/ZonesV2/GetZone", r -> {
            s.session(r, true);
            String name = r.q("zoneName"), meter = r.q("meterId");
            Store.Zone z;
            if (name != null && !name.isBlank()) z = s.requireZone(name);
            else {
                z = s.zoneByMeter(Http.required(meter, "zoneName or meterId"));
                if (z == null) throw err(404, 130002, "Meter " + meter.trim() + " could not be found. Please check the meter number.");
            }
            return zoneJson(z, null, null);
        });

        // Tickets: GET lists active sessions, or stops one when ticketId/stopTicket are given; POST creates.
        router.on("GET", "/ParkingTag/Tickets", r -> "true".equalsIgnoreCase(r.q("stopTicket")) || r.has("ticketId") ? stop(r) : active(r));
        router.on("POST", "/ParkingTag/Tickets", this::create);
        router.on("GET", "/ParkingTag/Tickets/GetTicketCost", r -> {
            Store.Account a = s.accountOf(s.session(r, true));
            Store.Zone z = s.requireZone(Http.required(r.q("zoneName"), "zoneName"));
            int minutes = (int) number(r, "durationInMinutes");
            Store.Tariff t = z.tariff;
            int allowed = t == null ? minutes : Math.max(Math.min(minutes, t.maxStay), Math.min(t.minStay, minutes));
            long cost = Store.cost(t, allowed);
            String startText = r.qDecoded("startDateTime") != null ? r.qDecoded("startDateTime") : r.qDecoded("startTime");
            LocalDateTime start = startText == null ? s.now() : s.parseTime(startText);
            List<Object> fees = new ArrayList<>();
            fees.add(obj("Title", "Parking fee (" + allowed + " min at " + Store.rateLabel(t) + ")", "Amount", Store.money(cost)));
            // The promotions the user validated for this zone; the app shows Discount as the cost after them (promotionalCost).
            List<String> validated = a == null ? null : a.validatedPromotions.get(z.id);
            Long discounted = validated == null ? null : cost - s.discount(validated, allowed, cost);
            // lowerCamel aliases too: the Volley GsonRequest that reads TicketCost is not in the repo, so its naming policy is unknown.
            return Http.withLowerAliases(obj("CostInCents", cost, "Discount", discounted, "DurationInMinutes", allowed, "ParkingFees", fees,
                    "ZoneName", z.name, "StartTime", Store.fmt(start), "EndTime", Store.fmt(start.plusMinutes(allowed))));
        });

        // Promotions.
        router.on("POST", "/ParkingTag/Promotions/ValidatePromotion", r -> {
            Store.Account a = s.accountOf(s.session(r, true));
            JsonObject b = r.requireJson();
            Integer zoneId = Http.integer(b, "ZoneId");
            Store.Zone z = zoneId == null ? null : s.zones.get(zoneId);
            if (z == null) throw err(404, 130001, "The zone for this promotion could not be found.");
            List<String> tokens = Http.strings(b, "PromotionTokenList");
            if (tokens.isEmpty()) throw err(400, 100, "Missing required field: PromotionTokenList.");
            List<Store.Promotion> ok = s.checkPromotions(z, tokens, List.of());
            Integer duration = Http.integer(b, "Duration");
            int minutes = duration == null ? 60 : duration;
            List<String> upper = new ArrayList<>();
            List<Object> details = new ArrayList<>();
            // Kept for the user's ticket cost answers in this zone until a session starts there.
            List<String> validated = a == null ? new ArrayList<>() : a.validatedPromotions.computeIfAbsent(z.id, k -> new ArrayList<>());
            for (Store.Promotion p : ok) {
                upper.add(p.token);
                details.add(s.promotionJson(p));
                if (!validated.contains(p.token)) validated.add(p.token);
            }
            long cost = Store.cost(z.tariff, minutes);
            return obj("PromotionApplied", details, "MaxPromotionsAllowed", s.seedInt("maxPromotionsPerTicket", 2),
                    "TotalDiscount", s.discount(upper, minutes, cost));
        });
        router.on("POST", "/ParkingTag/PromotionTickets", r -> {
            Store.Account a = s.account(r);
            JsonObject b = r.requireJson();
            Store.Ticket t = ticketOf(a, Http.required(Http.str(b, "TicketId"), "TicketId"));
            String token = Http.required(Http.str(b, "PromotionToken"), "PromotionToken");
            if (!s.isActive(t, s.now())) throw err(400, 140201, "This parking session has already ended.");
            Store.Zone z = s.zones.get(t.zoneId);
            Store.Promotion p = s.checkPromotions(z, List.of(token), t.promotions).get(0);
            t.promotions.add(p.token);
            long newDiscount = s.discount(t.promotions, t.duration, t.costCents);
            long saved = newDiscount - t.discountCents;
            t.discountCents = newDiscount;
            s.refund(a, saved, "promotion " + p.token + " on ticket " + t.id);
            return obj("DiscountAmount", saved, "ProgressMessage", null, "StatusCode", 200, "ServiceCode", 0, "Message", "OK",
                    "ScreenMessage", "Promotion " + p.name + " applied. You saved " + Store.money(saved) + " on this parking session.");
        });
        router.on("POST", "/ParkingTag/DrivingReminder", r -> {
            Store.Account a = s.account(r);
            Store.Ticket t = ticketOf(a, Http.required(r.q("ticketId"), "ticketId"));
            t.drivingReminderTime = Http.required(r.qDecoded("reminderTime"), "reminderTime");
            return obj("TicketId", t.id, "ReminderTime", t.drivingReminderTime, "Recorded", true);
        });

        // History and receipts.
        router.on("GET", "/ParkingTag/Transactions", r -> {
            Store.Account a = s.account(r);
            if (r.has("returnType") || r.has("id")) return receipt(a, Http.required(r.q("id"), "id"), r.q("returnType"));
            int days = r.q("days") == null ? 30 : (int) number(r, "days");
            int max = r.q("maxRecords") == null ? 50 : (int) number(r, "maxRecords");
            LocalDateTime from = s.now().minusDays(Math.max(days, 0));
            List<Object> list = new ArrayList<>();
            for (Store.Ticket t : history(a)) {
                if (t.end.isBefore(from) || list.size() >= max) continue;
                list.add(Http.withLowerAliases(transactionJson(t, true)));
            }
            return obj("TransactionList", list);
        });
        router.on("GET", "/ParkingTag/Transactions/GetTransactions", r -> {
            Store.Account a = s.account(r);
            int page = r.q("pageNumber") == null ? 1 : Math.max(1, (int) number(r, "pageNumber"));
            int size = r.q("pageSize") == null ? 20 : Math.max(1, (int) number(r, "pageSize"));
            List<Store.Ticket> all = history(a);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(transactionJson(all.get(i), false));
            return obj("ParkingTransactions", list, "TotalCount", all.size(), "IsLastPage", page * size >= all.size());
        });
        router.on("GET", "/ParkingTag/Transactions/{id}", r -> receipt(s.account(r), r.var(0), r.q("returnType")));
    }

    private static double number(Http.Req r, String name) {
        String v = Http.required(r.q(name), name);
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw err(400, 100, "The value of " + name + " is not a number.");
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    JsonObject authorityJson(JsonObject a) {
        return obj("ParkingAuthorityId", Http.integer(a, "ParkingAuthorityId"), "Name", Http.str(a, "Name"),
                "ZonePrefix", Http.str(a, "ZonePrefix"), "Links", new JsonArray());
    }

    /** The Zone model (UPPER_CAMEL_CASE keys): tariff, polygon, displays, flags and, for a vehicle, the overstay flag. */
    JsonObject zoneJson(Store.Zone z, Double distance, Integer vehicleId) {
        Store.Tariff t = z.tariff;
        JsonArray coords = new JsonArray();
        for (double[] p : z.polygon) coords.add(Http.el(p));
        JsonObject polygon = obj("PolygonArea", obj("Coordinates", coords), "ExclusionPolygonAreas", new JsonArray());
        JsonObject promo = null;
        if (z.promotionsEligible && t != null && !t.costPerHour.contains(":")) {
            for (Store.Promotion p : s.promotions.values()) {
                if (p.authorityIds.contains(z.authorityId) && !s.parseTime(p.expiry).isBefore(s.now())) {
                    int rate = Integer.parseInt(t.costPerHour.trim());
                    promo = obj("PromotionName", p.name, "DiscountPerHour", String.valueOf(p.perHourCents), "DiscountCap", p.capCents,
                            "DiscountedCostPerHour", String.valueOf(Math.max(0, rate - p.perHourCents)));
                    break;
                }
            }
        }
        JsonObject authority = s.authorities.get(z.authorityId);
        String maxStay = t == null ? "" : Store.hoursLabel(t.maxStay);
        return obj("ZoneId", z.id, "Name", z.name, "ShortName", z.shortName, "ParkingAuthority", authorityJson(authority),
                "ParkingAuthorityId", z.authorityId, "Tariff", s.tariffJson(t), "Links", new JsonArray(), "Polygons", List.of(polygon),
                "Distance", distance, "ColourRGBA", List.of(0.0, 0.47, 0.84, 0.35), "AllowDurationSelect", z.allowDurationSelect,
                "AllowPrepaidParking", z.allowPrepaid, "IsLastTicketOverStayed", vehicleId != null && overstayed(z, vehicleId),
                "IsOfflineZone", z.offline, "AllowStopParking", z.allowStop, "PreBookHoursInAdvance", z.preBookHours,
                "OffstreetParkingDetails", null, "PreInitiateMessage", z.preInitiateMessage, "PostInitiateMessage", z.postInitiateMessage,
                "ClientLogoURL", Http.str(authority, "ClientLogoUrl"), "PromotionsEligible", z.promotionsEligible,
                "ProviderDetails", null, "PromotionDetails", promo, "DurationSliderDefault", z.sliderDefault,
                "TariffRateDisplay", Store.rateLabel(t), "TariffDurationDisplay", t == null ? "" : "Max " + maxStay + " " + t.startTime + "-" + t.endTime,
                "PinCoordinates", List.of(z.centre[0], z.centre[1]), "SurchargeToDisplay", null, "TotalBays", z.totalBays,
                "ParkingBayType", z.bayType, "TariffDisplayString", Store.rateLabel(t), "MaxStayDisplayString", maxStay,
                "CustomTariffDisplayString", null);
    }

    /** True when the vehicle's latest ticket here used the whole maximum stay and ended less than a maximum stay ago. */
    private boolean overstayed(Store.Zone z, int vehicleId) {
        if (z.tariff == null) return false;
        Store.Ticket last = null;
        for (Store.Ticket t : s.tickets.values()) if (t.zoneId == z.id && t.vehicleId == vehicleId && (last == null || t.end.isAfter(last.end))) last = t;
        if (last == null || Duration.between(last.start, last.end).toMinutes() < z.tariff.maxStay) return false;
        return !last.end.isBefore(s.now().minusMinutes(z.tariff.maxStay));
    }

    /**
     * The ParkedVehicle model (active-session list). A ticket in an offline zone is shown at the gate as
     * a code of its transaction id, and is "Valid" (scan to stop) where other tickets are "Active".
     */
    JsonObject parkedJson(Store.Ticket t) {
        Store.Zone z = s.zones.get(t.zoneId);
        Store.Vehicle v = s.vehicles.get(t.vehicleId);
        String status = s.status(t, s.now());
        return obj("TicketId", t.id, "TransactionId", Long.parseLong(t.transactionId), "VehicleId", t.vehicleId,
                "VehicleNumberPlate", v.plate, "VehicleLabel", v.label, "ZoneName", z.name, "ZoneDescription", z.shortName,
                "TicketStartTime", Store.fmt(t.start), "TicketEndTime", Store.fmt(t.end), "Duration", t.duration,
                "Latitude", String.valueOf(z.centre[0]), "Longitude", String.valueOf(z.centre[1]), "AllowStopParking", z.allowStop,
                "IsOfflineZone", z.offline, "Barcode", z.offline ? t.transactionId : null,
                "TicketStatus", z.offline && status.equals("Active") ? "Valid" : status,
                "PromotionsEligible", z.promotionsEligible, "HasPromotions", !t.promotions.isEmpty(),
                "ParkingCost", (t.costCents - t.discountCents) / 100.0, "DrivingReminder", t.drivingReminder);
    }

    /** The Ticket model answered on creation. */
    JsonObject ticketJson(Store.Ticket t, Store.Account a, Store.Motorist m) {
        Store.Vehicle v = s.vehicles.get(t.vehicleId);
        List<Object> reminders = new ArrayList<>();
        for (Store.Reminder rem : t.reminders) {
            reminders.add(obj("ScheduledDate", s.fmtOffset(rem.when), "Tag", rem.tag, "Title", rem.title, "Message", rem.message,
                    "TransactionId", Long.parseLong(t.transactionId)));
        }
        return obj("TicketId", t.id, "TicketStatus", s.status(t, s.now()), "TicketStartTime", Store.fmt(t.start),
                "TicketEndTime", Store.fmt(t.end), "TicketInitiated", Store.fmt(t.purchased), "InitialisationType", t.initiation,
                "ScheduleReminders", reminders, "Duration", t.duration, "Balance", a.balanceCents / 100.0,
                "IsSmsReminder", t.smsReminder, "IsReminder", t.reminder, "ParkingCost", (t.costCents - t.discountCents) / 100.0,
                "DiscountInCents", t.discountCents, "ZoneName", t.zoneName, "VehicleId", t.vehicleId, "VehicleNumberPlate", v.plate,
                "VehicleLabel", v.label, "CurrentSmsReminderOption", m == null ? 3 : m.smsOption,
                "TransactionId", Long.parseLong(t.transactionId), "Links", new JsonArray());
    }

    /** A history entry; legacy=true gives dollar strings (old history screen), false gives cent strings (sessions screen). */
    JsonObject transactionJson(Store.Ticket t, boolean legacy) {
        Store.Zone z = s.zones.get(t.zoneId);
        Store.Vehicle v = s.vehicles.get(t.vehicleId);
        long paid = t.costCents - t.discountCents;
        return obj("ExternalTransactionId", t.transactionId, "TicketId", t.id, "TicketStartTime", Store.fmt(t.start),
                "TicketEndTime", Store.fmt(t.end), "Duration", t.duration,
                "ParkingCost", legacy ? Store.dollars(paid) : String.valueOf(paid),
                "Discount", legacy ? Store.dollars(t.discountCents) : String.valueOf(t.discountCents),
                "OriginalCost", legacy ? Store.dollars(t.costCents) : String.valueOf(t.costCents),
                "StreetName", z.shortName, "ZoneName", z.name, "StateOfRegistration", v.state, "LicencePlate", v.plate,
                "PhoneNumber", t.phone, "TicketStatus", s.status(t, s.now()));
    }

    // ---------------------------------------------------------------- tickets

    private Store.Ticket ticketOf(Store.Account a, String id) {
        long ticketId;
        try {
            ticketId = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw err(400, 100, "'" + id + "' is not a valid ticket id.");
        }
        Store.Ticket t = s.tickets.get(ticketId);
        if (t == null || t.accountId != a.id) throw err(404, 140300, "That parking session could not be found.");
        return t;
    }

    private List<Store.Ticket> history(Store.Account a) {
        LocalDateTime now = s.now();
        List<Store.Ticket> out = new ArrayList<>();
        for (Store.Ticket t : s.tickets.values()) if (t.accountId == a.id && !s.isActive(t, now)) out.add(t);
        out.sort(Comparator.comparing((Store.Ticket t) -> t.end).thenComparing(t -> t.id).reversed());
        return out;
    }

    private Object active(Http.Req r) {
        Store.Session ses = s.session(r, true);
        Store.Account a = s.account(r);
        Store.Motorist m = s.motoristOf(ses, a);
        boolean includeUnstoppable = !"false".equalsIgnoreCase(r.q("includeUnStoppableTickets"));
        LocalDateTime now = s.now();
        List<Object> tickets = new ArrayList<>();
        for (Store.Ticket t : s.tickets.values()) {
            if (t.accountId != a.id || !s.isActive(t, now)) continue;
            if (!includeUnstoppable && !s.zones.get(t.zoneId).allowStop) continue;
            tickets.add(parkedJson(t));
        }
        List<Object> vehicles = new ArrayList<>();
        AccountApi accounts = new AccountApi(s);
        for (Store.Vehicle v : s.vehiclesOf(a)) vehicles.add(accounts.vehicleJson(v));
        Store.User u = s.users.get(a.userId);
        JsonObject out = obj("TicketList", tickets, "VehicleList", vehicles, "Balance", a.balanceCents / 100.0,
                "PrimaryVehicleId", m == null ? 0 : m.primaryVehicleId, "MotoristId", m == null ? 0 : m.id,
                "SmsReminderOption", m == null ? 3 : m.smsOption, "DrivingReminderOption", m == null ? 3 : m.drivingOption,
                "TopUpFailureMessage", a.topUpFailureMessage,
                "MaskedEmail", u == null || u.emails.isEmpty() ? null : BackendServer.maskEmail(u.emails.get(0)));
        if ("true".equalsIgnoreCase(r.q("withSuburbs"))) {
            List<Object> subs = new ArrayList<>();
            for (JsonObject sub : s.suburbs.values()) subs.add(obj("Id", Http.str(sub, "Id"), "Name", Http.str(sub, "Name")));
            out.add("Suburbs", Http.el(subs));
        }
        return out;
    }

    private Object create(Http.Req r) {
        Store.Session ses = s.session(r, true);
        Store.Account a = s.account(r);
        JsonObject b = r.requireJson();
        String zoneName = Http.str(b, "ZoneName");
        String meter = Http.str(b, "VirtualMeterId");
        Store.Zone z;
        if ((zoneName == null || zoneName.isBlank()) && meter != null && !meter.isBlank()) {
            z = s.zoneByMeter(meter);
            if (z == null) throw err(404, 130002, "Meter " + meter.trim() + " could not be found.");
        } else {
            z = s.requireZone(Http.required(zoneName, "ZoneName"));
        }
        if (!z.appParkingAllowed || z.isFree()) throw err(400, 140003, "Zone " + z.name + " has no parking fee, so no ticket is needed.");
        Integer duration = Http.integer(b, "Duration");
        if (duration == null) throw err(400, 100, "Missing required field: Duration.");
        Integer vehicleId = Http.integer(b, "VehicleId");
        if (vehicleId == null || vehicleId == 0) throw err(400, 100, "Missing required field: VehicleId.");
        Store.Vehicle v = s.vehicleOf(a, vehicleId);
        s.checkDuration(z, duration);

        LocalDateTime now = s.now();
        LocalDateTime start = now;
        String requestedStart = Http.str(b, "TicketStartTime");
        if (requestedStart != null && !requestedStart.isBlank()) {
            LocalDateTime want = s.parseTime(requestedStart);
            if (want.isBefore(now.minusMinutes(5))) throw err(400, 140005, "The parking start time is in the past.");
            if (want.isAfter(now.plusMinutes(1))) {
                if (!z.allowPrepaid || z.preBookHours <= 0) throw err(400, 140004, "Parking in zone " + z.name + " cannot be booked in advance.");
                if (want.isAfter(now.plusHours(z.preBookHours))) {
                    throw err(400, 140004, "Parking in zone " + z.name + " can be booked at most " + z.preBookHours + " hours in advance.");
                }
                start = want;
            }
        }
        LocalDateTime end = start.plusMinutes(duration);

        boolean restart = Boolean.TRUE.equals(Http.bool(b, "IgnoreRecentTickets"));
        List<Store.Ticket> clashes = new ArrayList<>();
        for (Store.Ticket t : s.tickets.values()) {
            if (t.vehicleId == v.id && !t.stopped && t.end.isAfter(start) && t.start.isBefore(end)) clashes.add(t);
        }
        if (!clashes.isEmpty() && !restart) {
            Store.Ticket c = clashes.get(0);
            throw err(409, 140100, "Vehicle " + v.plate + " already has a parking session in zone " + c.zoneName + " until "
                    + c.end.format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)) + ". Keep that session, or restart parking to replace it.");
        }

        List<String> tokens = Http.strings(b, "PromotionTokenList");
        List<String> applied = new ArrayList<>();
        for (Store.Promotion p : s.checkPromotions(z, tokens, List.of())) applied.add(p.token);
        long cost = Store.cost(z.tariff, duration);
        long discount = s.discount(applied, duration, cost);

        for (Store.Ticket c : clashes) finish(c, a, now);
        s.charge(a, cost - discount, "parking in zone " + z.name + " (" + v.plate + ")");
        a.validatedPromotions.remove(z.id);

        Store.Ticket t = new Store.Ticket();
        t.id = s.nextTicketId++;
        t.accountId = a.id;
        t.vehicleId = v.id;
        t.zoneId = z.id;
        t.zoneName = z.name;
        t.duration = duration;
        t.purchased = now;
        t.start = start;
        t.end = end;
        t.costCents = cost;
        t.discountCents = discount;
        t.promotions.addAll(applied);
        t.transactionId = s.newTransactionId();
        t.smsReminder = Boolean.TRUE.equals(Http.bool(b, "SmsReminder"));
        t.reminder = Boolean.TRUE.equals(Http.bool(b, "Reminder"));
        t.drivingReminder = Boolean.TRUE.equals(Http.bool(b, "DrivingReminder"));
        t.initiation = Http.str(b, "InitialisationType") == null ? "Android" : Http.str(b, "InitialisationType");
        Store.Motorist m = s.motoristOf(ses, a);
        t.phone = m == null ? null : m.phone;
        if (t.reminder) {
            int before = s.seedInt("reminderMinutesBeforeExpiry", 10);
            Store.Reminder rem = new Store.Reminder();
            rem.when = end.minusMinutes(Math.min(before, duration / 2));
            rem.tag = "ticket-" + t.id + "-expiry";
            rem.title = "Parking expires soon";
            rem.message = "Your parking for " + v.plate + " in zone " + z.name + " expires at "
                    + end.format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)) + ".";
            t.reminders.add(rem);
        }
        s.tickets.put(t.id, t);
        // lowerCamel aliases too, for the Volley GsonRequest<Ticket> whose naming policy is not in the repo.
        return Http.withLowerAliases(ticketJson(t, a, m));
    }

    /** Ends a ticket now: the fee is re-priced for the minutes used (at least the minimum stay) and the rest refunded. */
    private long finish(Store.Ticket t, Store.Account a, LocalDateTime now) {
        Store.Zone z = s.zones.get(t.zoneId);
        long paid = t.costCents - t.discountCents;
        if (!z.allowStop) {
            t.stopped = true;
            t.end = now.isBefore(t.end) ? now : t.end;
            return 0;
        }
        int used;
        if (t.start.isAfter(now)) {
            used = 0;
            t.start = now;
        } else {
            long seconds = Duration.between(t.start, now).getSeconds();
            used = (int) Math.min(t.duration, Math.max(z.tariff.minStay, (seconds + 59) / 60));
        }
        t.costCents = Store.cost(z.tariff, used);
        t.discountCents = s.discount(t.promotions, used, t.costCents);
        t.duration = used;
        t.end = now;
        t.stopped = true;
        long refund = paid - (t.costCents - t.discountCents);
        s.refund(a, refund, "unused parking on ticket " + t.id);
        return refund;
    }

    private Object stop(Http.Req r) {
        Store.Account a = s.account(r);
        Store.Ticket t = ticketOf(a, Http.required(r.q("ticketId"), "ticketId"));
        String vid = r.q("vehicleId");
        if (vid != null && !vid.equals("0") && AccountApi.parseId(vid) != t.vehicleId) {
            throw err(400, 140301, "That parking session is not for the selected vehicle.");
        }
        LocalDateTime now = s.now();
        if (!s.isActive(t, now)) throw err(400, 140201, "This parking session has already ended.");
        Store.Zone z = s.zones.get(t.zoneId);
        if (!z.allowStop) throw err(400, 140200, "Parking in zone " + z.name + " cannot be stopped early.");
        long refund = finish(t, a, now);
        if ("true".equalsIgnoreCase(r.q("drivingReminderNotified"))) t.drivingReminderTime = Store.fmt(now);
        return obj("TicketId", t.id, "ZoneName", z.name, "ZoneDescription", z.shortName,
                "ParkingCost", (t.costCents - t.discountCents) / 100.0, "DiscountInCents", t.discountCents, "RefundInCents", refund,
                "Balance", a.balanceCents / 100.0, "TicketStartTime", Store.fmt(t.start), "TicketEndTime", Store.fmt(t.end),
                "Duration", t.duration, "TicketStatus", s.status(t, now), "ExternalTransactionId", t.transactionId);
    }

    // ---------------------------------------------------------------- receipts

    private Http.Raw receipt(Store.Account a, String transactionId, String returnType) {
        if (returnType != null && !returnType.equalsIgnoreCase("PDF")) throw err(400, 100, "Only returnType=PDF is supported.");
        Store.Ticket t = null;
        for (Store.Ticket x : s.tickets.values()) if (x.accountId == a.id && x.transactionId.equals(transactionId.trim())) t = x;
        if (t == null) throw err(404, 140302, "Transaction " + transactionId.trim() + " could not be found.");
        Store.Zone z = s.zones.get(t.zoneId);
        Store.Vehicle v = s.vehicles.get(t.vehicleId);
        JsonObject auth = s.authorities.get(z.authorityId);
        long paid = t.costCents - t.discountCents;
        long gst = Math.round(paid / (double) s.seedInt("gstDivisor", 11));
        List<String> lines = new ArrayList<>(List.of(
                "TAX INVOICE - PARKING RECEIPT",
                Http.str(auth, "Name") + "   ABN " + Http.str(auth, "ABN"),
                "",
                "Transaction ID: " + t.transactionId,
                "Zone: " + z.name + " - " + z.shortName,
                "Vehicle: " + v.plate + " (" + v.state + ")",
                "Start: " + Store.fmt(t.start).replace('T', ' '),
                "End: " + Store.fmt(t.end).replace('T', ' '),
                "Duration: " + t.duration + " minutes" + (t.stopped ? " (stopped early)" : ""),
                "Parking fee: " + Store.money(t.costCents)));
        if (t.discountCents > 0) lines.add("Promotion discount: -" + Store.money(t.discountCents) + " (" + String.join(", ", t.promotions) + ")");
        lines.add("Total paid: " + Store.money(paid) + " (includes GST of " + Store.money(gst) + ")");
        lines.add("Issued: " + Store.fmt(s.now()).replace('T', ' '));
        return new Http.Raw(pdf(lines), "application/pdf", "invoice_" + t.transactionId + ".pdf");
    }

    /** A minimal single-page PDF 1.4 with Helvetica text and a correct cross-reference table. */
    static byte[] pdf(List<String> lines) {
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 56 780 Td 20 TL\n");
        boolean first = true;
        for (String line : lines) {
            String esc = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append(first ? "" : "T* ").append('(').append(esc).append(") Tj\n");
            if (first) content.append("/F1 11 Tf 16 TL\n");
            first = false;
        }
        content.append("ET\n");
        String stream = content.toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.getBytes(StandardCharsets.US_ASCII).length + " >>\nstream\n" + stream + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
