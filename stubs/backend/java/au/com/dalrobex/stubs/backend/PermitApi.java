// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// Permits and coupon books (/ParkingTag/ExternalServicesQuery/*): councils offering e-permits, permit
// types for a vehicle, coupon books, coupon prices, purchase, cancellation and permit vehicles.
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.err;
import static au.com.dalrobex.stubs.backend.Http.obj;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PermitApi {
    private static final String BASE = "/ParkingTag/ExternalServicesQuery";
    private final Store s;

    PermitApi(Store s) { this.s = s; }

    void routes(Http.Router router) {
        router.on("GET", BASE + "/GetAllClientsWithEPermitConfigured", r -> {
            s.session(r, true);
            List<Object> clients = new ArrayList<>();
            for (JsonObject a : s.authorities.values()) {
                if (Http.str(a, "ePermitUrl") == null) continue;
                clients.add(obj("Id", Http.integer(a, "ParkingAuthorityId"), "Name", Http.str(a, "Name"),
                        "ePermitUrl", Http.str(a, "ePermitUrl"), "ClientLogoUrl", Http.str(a, "ClientLogoUrl")));
            }
            return obj("clients", clients);
        });
        router.on("GET", BASE + "/GetCoupons", r -> {
            s.account(r);
            int council = council(r);
            s.checkPlate(r.q("VehicleRegistration"));
            List<Object> types = new ArrayList<>();
            for (Store.CouponType t : s.couponTypes.values()) {
                if (t.councilId == council) types.add(obj("CouponTypeID", t.id, "PermitType", t.name, "PermitCategory", t.category));
            }
            return obj("CouponPermitTypes", types);
        });
        router.on("GET", BASE + "/GetCouponBooks", r -> {
            Store.Account a = s.account(r);
            int council = council(r);
            Store.CouponType type = type(council, r.q("permitTypeId"));
            String plate = s.checkPlate(r.q("vehicleRegistration"));
            String state = r.q("vehicleState") == null || r.q("vehicleState").isBlank() ? stateOf(council) : s.checkState(r.q("vehicleState"));
            List<Object> books = new ArrayList<>();
            books.add(bookJson(book(a, type, plate, state, s.now().toLocalDate()), type));
            return obj("CouponBooks", books);
        });
        router.on("POST", BASE + "/CalculateCouponPrice", r -> {
            Store.Account a = s.account(r);
            Order o = order(a, r);
            return obj("Price", o.priceCents / 100.0, "PriceInCents", o.priceCents, "Coupons", o.dates.size(),
                    "RemainingCoupons", o.book.remaining);
        });
        router.on("POST", BASE + "/BuyCoupon", r -> {
            Store.Account a = s.account(r);
            Order o = order(a, r);
            Double quoted = Http.dbl(r.requireJson(), "Price");
            if (quoted != null && Math.round(quoted * 100) != o.priceCents) {
                throw err(400, 1006, "The price has changed to " + Store.money(o.priceCents) + ". Please check and try again.");
            }
            s.charge(a, o.priceCents, o.type.name + " for " + o.book.plate);
            o.book.remaining -= o.dates.size();
            Store.Permit p = new Store.Permit();
            p.id = s.newId();
            p.accountId = a.id;
            p.councilId = o.type.councilId;
            p.typeId = o.type.id;
            p.bookId = o.book.id;
            p.number = "EP" + p.id;
            p.dates.addAll(o.dates);
            p.priceCents = o.priceCents;
            Store.PermitVehicle pv = new Store.PermitVehicle();
            pv.id = s.newId();
            pv.plate = o.book.plate;
            pv.state = o.book.state;
            p.vehicles.add(pv);
            s.permits.put(p.id, p);
            return obj("ActiveCouponPermit", permitJson(p), "Price", o.priceCents / 100.0, "Balance", a.balanceCents / 100.0);
        });
        router.on("POST", BASE + "/CancelCoupon", r -> {
            Store.Account a = s.account(r);
            String id = r.q("CouponId") != null ? r.q("CouponId") : Http.str(r.json(), "PermitID");
            Store.Permit p = permit(a, Http.required(id, "CouponId"));
            if (p.cancelled) throw err(400, 1011, "This coupon has already been cancelled.");
            if (!p.dates.get(0).isAfter(s.now().toLocalDate())) throw err(400, 1010, "A coupon cannot be cancelled once its first day has started.");
            p.cancelled = true;
            Store.CouponBook b = s.couponBooks.get(p.bookId);
            if (b != null) b.remaining += p.dates.size();
            s.refund(a, p.priceCents, "cancelled coupon " + p.number);
            return obj("PermitID", p.id, "Cancelled", true, "RefundInCents", p.priceCents, "Balance", a.balanceCents / 100.0);
        });
        router.on("GET", BASE + "/SubscribedCouponsPermits", r -> {
            Store.Account a = s.account(r);
            List<Object> list = new ArrayList<>();
            LocalDate today = s.now().toLocalDate();
            for (Store.Permit p : s.permits.values()) {
                if (p.accountId == a.id && !p.cancelled && !p.dates.get(p.dates.size() - 1).isBefore(today)) list.add(permitJson(p));
            }
            return obj("ActiveCoupons", list);
        });
        router.on("GET", BASE + "/SubscribedCouponsPermit/{id}", r -> obj("ActiveCouponPermit", permitJson(permit(s.account(r), r.var(0)))));
        router.on("POST", BASE + "/Permit/{id}", r -> {
            Store.Permit p = editable(permit(s.account(r), r.var(0)));
            JsonObject b = r.requireJson();
            Store.CouponType type = s.couponTypes.get(p.typeId);
            if (p.vehicles.size() >= type.maxVehicles) throw err(400, 1007, "This permit allows at most " + type.maxVehicles + " vehicle(s).");
            Store.PermitVehicle pv = new Store.PermitVehicle();
            pv.plate = s.checkPlate(Http.str(b, "RegistrationNumber"));
            pv.state = s.checkState(Http.str(b, "RegistrationState"));
            for (Store.PermitVehicle x : p.vehicles) {
                if (x.plate.equals(pv.plate) && x.state.equals(pv.state)) throw err(409, 1008, pv.plate + " is already on this permit.");
            }
            pv.id = s.newId();
            p.vehicles.add(pv);
            return obj("ActiveCouponPermit", permitJson(p));
        });
        router.on("PUT", BASE + "/Permit/{id}/vehicle/{vid}", r -> {
            Store.Permit p = editable(permit(s.account(r), r.var(0)));
            Store.PermitVehicle pv = permitVehicle(p, r.intVar(1));
            JsonObject b = r.requireJson();
            String plate = s.checkPlate(Http.str(b, "RegistrationNumber"));
            String state = s.checkState(Http.str(b, "RegistrationState"));
            for (Store.PermitVehicle x : p.vehicles) {
                if (x != pv && x.plate.equals(plate) && x.state.equals(state)) throw err(409, 1008, plate + " is already on this permit.");
            }
            pv.plate = plate;
            pv.state = state;
            return obj("ActiveCouponPermit", permitJson(p));
        });
        router.on("DELETE", BASE + "/Permit/{id}/vehicle/{vid}", r -> {
            Store.Permit p = editable(permit(s.account(r), r.var(0)));
            Store.PermitVehicle pv = permitVehicle(p, r.intVar(1));
            if (p.vehicles.size() <= 1) throw err(400, 1009, "A permit needs at least one vehicle.");
            p.vehicles.remove(pv);
            return obj("ActiveCouponPermit", permitJson(p));
        });
    }

    // ---------------------------------------------------------------- helpers

    private static final class Order {
        Store.CouponType type;
        Store.CouponBook book;
        List<LocalDate> dates = new ArrayList<>();
        long priceCents;
    }

    private int council(Http.Req r) {
        int id = AccountApi.parseId(Http.required(r.q("CouncilId"), "CouncilId"));
        JsonObject a = s.authorities.get(id);
        if (a == null || Http.str(a, "ePermitUrl") == null) throw err(404, 1002, "Permits are not available for this council.");
        return id;
    }

    private String stateOf(int council) { return Http.str(s.authorities.get(council), "State"); }

    private Store.CouponType type(int council, String id) {
        Store.CouponType t = s.couponTypes.get(AccountApi.parseId(Http.required(id, "permitTypeId")));
        if (t == null || t.councilId != council) throw err(404, 1001, "That permit type is not offered by this council.");
        return t;
    }

    /** The account's coupon book for a type and vehicle in the financial year (1 July - 30 June) of the given day, issued on first use. */
    private Store.CouponBook book(Store.Account a, Store.CouponType type, String plate, String state, LocalDate day) {
        LocalDate fyStart = LocalDate.of(day.getMonthValue() >= 7 ? day.getYear() : day.getYear() - 1, 7, 1);
        for (Store.CouponBook b : s.couponBooks.values()) {
            if (b.accountId == a.id && b.typeId == type.id && b.plate.equals(plate) && b.start.equals(fyStart)) return b;
        }
        Store.CouponBook b = new Store.CouponBook();
        b.id = s.newId();
        b.accountId = a.id;
        b.councilId = type.councilId;
        b.typeId = type.id;
        b.plate = plate;
        b.state = state;
        b.start = fyStart;
        b.end = fyStart.plusYears(1).minusDays(1);
        b.remaining = type.couponsPerBook;
        b.number = "CB" + b.id;
        s.couponBooks.put(b.id, b);
        return b;
    }

    /** Reads the CouponData body ({CouponTypeID, VehicleReg, VehicleState, CouponDateList, Price}) and prices it. */
    private Order order(Store.Account a, Http.Req r) {
        int council = council(r);
        JsonObject b = r.requireJson();
        Order o = new Order();
        o.type = type(council, Http.str(b, "CouponTypeID"));
        String plate = s.checkPlate(Http.str(b, "VehicleReg"));
        String state = Http.str(b, "VehicleState") == null || Http.str(b, "VehicleState").isBlank() ? stateOf(council) : s.checkState(Http.str(b, "VehicleState"));
        LocalDate today = s.now().toLocalDate();
        for (String d : Http.strings(b, "CouponDateList")) {
            LocalDate date;
            try {
                date = LocalDate.parse(d.trim().length() > 10 ? d.trim().substring(0, 10) : d.trim());
            } catch (DateTimeParseException e) {
                throw err(400, 1004, "'" + d + "' is not a valid date.");
            }
            if (date.isBefore(today)) throw err(400, 1004, "Coupons cannot be bought for past dates (" + date + ").");
            if (o.dates.contains(date)) continue;
            for (Store.Permit p : s.permits.values()) {
                if (p.accountId == a.id && !p.cancelled && p.typeId == o.type.id && p.dates.contains(date)
                        && p.vehicles.stream().anyMatch(v -> v.plate.equals(plate))) {
                    throw err(409, 1012, plate + " already has a coupon for " + date + ".");
                }
            }
            o.dates.add(date);
        }
        if (o.dates.isEmpty()) throw err(400, 1003, "Please choose at least one date.");
        Collections.sort(o.dates);
        o.book = book(a, o.type, plate, state, o.dates.get(0));
        LocalDate last = o.dates.get(o.dates.size() - 1);
        if (last.isAfter(o.book.end)) throw err(400, 1004, "Coupons for " + last + " belong to next year's coupon book.");
        if (o.dates.size() > o.book.remaining) {
            throw err(400, 1005, "Only " + o.book.remaining + " coupon(s) are left in your coupon book.");
        }
        o.priceCents = (long) o.type.pricePerDayCents * o.dates.size();
        return o;
    }

    private Store.Permit permit(Store.Account a, String id) {
        Store.Permit p = s.permits.get(AccountApi.parseId(id));
        if (p == null || p.accountId != a.id) throw err(404, 1013, "That permit could not be found.");
        return p;
    }

    /** The permit type's rule: its vehicles can be changed while the permit is neither cancelled nor over (sent as CanEditVehicles 0; 1 is "cannot"). */
    private boolean canEdit(Store.Permit p) {
        return s.couponTypes.get(p.typeId).vehiclesEditable && !p.cancelled && !p.dates.get(p.dates.size() - 1).isBefore(s.now().toLocalDate());
    }

    private Store.Permit editable(Store.Permit p) {
        if (!canEdit(p)) throw err(400, 1015, "Vehicles cannot be changed for this permit.");
        return p;
    }

    private Store.PermitVehicle permitVehicle(Store.Permit p, int id) {
        for (Store.PermitVehicle v : p.vehicles) if (v.id == id) return v;
        throw err(404, 1014, "That vehicle is not on this permit.");
    }

    private JsonObject bookJson(Store.CouponBook b, Store.CouponType type) {
        return obj("PermitID", b.id, "PermitNumber", b.number, "PermitType", type.name, "StartDate", b.start.toString(),
                "EndDate", b.end.toString(), "Price", type.pricePerDayCents / 100.0, "RemainingCoupons", String.valueOf(b.remaining),
                "CouncilId", b.councilId, "RegistrationNumber", b.plate, "RegistrationState", b.state);
    }

    /** The SubscribedCoupon model (UPPER_CAMEL_CASE of its fields). */
    private JsonObject permitJson(Store.Permit p) {
        Store.CouponType type = s.couponTypes.get(p.typeId);
        LocalDate today = s.now().toLocalDate();
        LocalDate first = p.dates.get(0), last = p.dates.get(p.dates.size() - 1);
        List<Object> vehicles = new ArrayList<>();
        for (Store.PermitVehicle v : p.vehicles) {
            vehicles.add(obj("PermitVehicleDetailID", v.id, "RegistrationNumber", v.plate, "RegistrationState", v.state, "Status", v.status));
        }
        String status = p.cancelled ? "Cancelled" : first.isAfter(today) ? "Pending" : last.isBefore(today) ? "Expired" : "Active";
        Store.PermitVehicle main = p.vehicles.get(0);
        List<String> dates = new ArrayList<>();
        for (LocalDate d : p.dates) dates.add(d.toString());
        return obj("CouncilId", p.councilId, "PermitID", p.id, "RegistrationNumber", main.plate, "Registrationstate", main.state,
                "RegistrationState", main.state, "StartDate", first + "T00:00:00", "EndDate", last + "T23:59:59",
                "PermitNumber", p.number, "PermitType", type.name, "CanDelete", !p.cancelled && first.isAfter(today),
                "Status", status, "CouncilName", Http.str(s.authorities.get(p.councilId), "Name"), "VehicleDetailsModel", vehicles,
                "MaxVehicles", type.maxVehicles, "CanEditVehicles", canEdit(p) ? 0 : 1,
                "PermitCategory", type.category, "CouponDates", dates, "Price", p.priceCents / 100.0,
                "Currency", "AUD");
    }
}
