// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// In-memory state (devices, users, accounts, sessions, vehicles, phones, tickets, permits), the seed
// data it starts from, and the shared rules: sessions, payments, tariffs, promotions, zone lookups.
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.err;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    // ---------------------------------------------------------------- records

    enum Kind { ANON, DEVICE, USER }

    static final class Session {
        String token;
        Kind kind;
        Integer deviceId;
        Integer userId;
        long lastUsedMillis;
    }

    static final class AccessToken {
        String token;
        Kind kind;
        int id;
        long expiresMillis;
    }

    static final class Device {
        int id;
        String uniqueId, password, platform, phone, pendingCode, appInstanceId, requestedPassword;
        boolean verified;
        Integer accountId;
    }

    static final class User {
        int id, accountId, yearOfBirth;
        String userName, password, firstName, lastName, town, postCode, crmId, roleName = "Customer", title = "";
        List<String> emails = new ArrayList<>();
        List<String> mobiles = new ArrayList<>();
        List<String> addressLines = new ArrayList<>();
        String resetToken;
    }

    static final class Card {
        String cardType, holder, masked, token, providerId = "1";
        int expMonth, expYear;
    }

    static final class Account {
        int id, userId;
        long balanceCents, topUpCents, thresholdCents;
        boolean optInMarketing;
        Card card;
        List<String> history = new ArrayList<>();
        String topUpFailureMessage;
        /** Promotions validated per zone id before a session starts: the ticket cost answer applies them. */
        Map<Integer, List<String>> validatedPromotions = new LinkedHashMap<>();
    }

    static final class Motorist {
        int id, accountId, smsOption = 3, drivingOption = 3, primaryVehicleId;
        String label, phone, status = "Active";
    }

    static final class Vehicle {
        int id, accountId;
        String plate, state, label;
        boolean autoPay, deleted;
    }

    static final class Reminder {
        LocalDateTime when;
        String tag, title, message;
    }

    static final class Ticket {
        long id;
        int accountId, vehicleId, zoneId, duration;
        String zoneName, transactionId, initiation, status = "Active", phone;
        LocalDateTime purchased, start, end;
        long costCents, discountCents;
        boolean stopped, smsReminder, reminder, drivingReminder;
        String drivingReminderTime;
        List<String> promotions = new ArrayList<>();
        List<Reminder> reminders = new ArrayList<>();
    }

    static final class Tariff {
        String id, name, costPerHour, permittedDurations, startTime, endTime;
        int minStay, maxStay, costCap, tariffType;
        boolean capped;
    }

    static final class Zone {
        int id, authorityId, totalBays, bayType, preBookHours;
        String name, shortName, suburbId, side, postInitiateMessage, preInitiateMessage;
        Tariff tariff;
        List<String> meterIds = new ArrayList<>();
        List<double[]> polygon = new ArrayList<>();
        double[] centre;
        double sliderDefault;
        boolean allowDurationSelect, allowStop, allowPrepaid, offline, promotionsEligible, appParkingAllowed = true;

        boolean isFree() { return tariff == null || "0".equals(tariff.costPerHour.trim()); }
    }

    static final class Promotion {
        String token, name, issuer, expiry, description;
        boolean exclusive;
        int perHourCents, capCents;
        List<Integer> authorityIds = new ArrayList<>();
    }

    static final class CouponType {
        int id, councilId, pricePerDayCents, couponsPerBook, maxVehicles;
        String name, category;
        boolean vehiclesEditable;
    }

    static final class CouponBook {
        int id, accountId, councilId, typeId, remaining;
        String plate, state, number;
        LocalDate start, end;
    }

    static final class PermitVehicle {
        int id;
        String plate, state, status = "Active";
    }

    static final class Permit {
        int id, accountId, councilId, typeId, bookId;
        String number;
        List<LocalDate> dates = new ArrayList<>();
        List<PermitVehicle> vehicles = new ArrayList<>();
        long priceCents;
        boolean cancelled;
    }

    // ---------------------------------------------------------------- state

    final JsonObject seed;
    final ZoneId tz;
    final SecureRandom random = new SecureRandom();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, AccessToken> accessTokens = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Motorist> motorists = new LinkedHashMap<>();
    final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<Long, Ticket> tickets = new LinkedHashMap<>();
    final Map<Integer, CouponBook> couponBooks = new LinkedHashMap<>();
    final Map<Integer, Permit> permits = new LinkedHashMap<>();
    final Map<String, Tariff> tariffs = new LinkedHashMap<>();
    final Map<Integer, Zone> zones = new LinkedHashMap<>();
    final Map<Integer, JsonObject> authorities = new LinkedHashMap<>();
    final Map<String, JsonObject> suburbs = new LinkedHashMap<>();
    final Map<String, Promotion> promotions = new LinkedHashMap<>();
    final Map<Integer, CouponType> couponTypes = new LinkedHashMap<>();
    int nextId = 1000;
    long nextTicketId = 500001;
    long nextTransaction = 4000000000049716000L;

    Store(JsonObject seed) {
        this.seed = seed;
        String tzName = Http.str(seed, "timeZone");
        this.tz = tzName == null || tzName.isBlank() ? ZoneId.systemDefault() : ZoneId.of(tzName);
        for (JsonElement e : seed.getAsJsonArray("tariffs")) {
            JsonObject o = e.getAsJsonObject();
            Tariff t = new Tariff();
            t.id = Http.str(o, "Id");
            t.name = Http.str(o, "TariffName");
            t.minStay = Http.integer(o, "MinStay");
            t.maxStay = Http.integer(o, "MaxStay");
            t.costPerHour = Http.str(o, "CostPerHour");
            t.costCap = Http.integer(o, "CostCap");
            t.capped = Boolean.TRUE.equals(Http.bool(o, "CappedParking"));
            t.permittedDurations = Http.str(o, "PermittedDurations");
            t.startTime = Http.str(o, "StartTime");
            t.endTime = Http.str(o, "EndTime");
            t.tariffType = Http.integer(o, "TariffType");
            tariffs.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("parkingAuthorities")) {
            JsonObject o = e.getAsJsonObject();
            int id = Http.integer(o, "ParkingAuthorityId");
            authorities.put(id, o);
            JsonArray types = o.getAsJsonArray("couponPermitTypes");
            if (types == null) continue;
            for (JsonElement te : types) {
                JsonObject to = te.getAsJsonObject();
                CouponType ct = new CouponType();
                ct.id = Http.integer(to, "CouponTypeID");
                ct.councilId = id;
                ct.name = Http.str(to, "PermitType");
                ct.category = Http.str(to, "PermitCategory");
                ct.pricePerDayCents = Http.integer(to, "PricePerDayCents");
                ct.couponsPerBook = Http.integer(to, "CouponsPerBook");
                ct.maxVehicles = Http.integer(to, "MaxVehicles");
                ct.vehiclesEditable = Boolean.TRUE.equals(Http.bool(to, "VehiclesEditable"));
                couponTypes.put(ct.id, ct);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("suburbs")) suburbs.put(Http.str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("zones")) {
            JsonObject o = e.getAsJsonObject();
            Zone z = new Zone();
            z.id = Http.integer(o, "ZoneId");
            z.name = Http.str(o, "Name");
            z.shortName = Http.str(o, "ShortName");
            z.authorityId = Http.integer(o, "ParkingAuthorityId");
            z.suburbId = Http.str(o, "SuburbId");
            z.tariff = tariffs.get(Http.str(o, "Tariff"));
            z.meterIds.addAll(Http.strings(o, "MeterIds"));
            z.totalBays = Http.integer(o, "TotalBays");
            z.bayType = Http.integer(o, "ParkingBayType");
            z.side = Http.str(o, "SideOfStreet");
            z.allowDurationSelect = Boolean.TRUE.equals(Http.bool(o, "AllowDurationSelect"));
            z.allowStop = Boolean.TRUE.equals(Http.bool(o, "AllowStopParking"));
            z.allowPrepaid = Boolean.TRUE.equals(Http.bool(o, "AllowPrepaidParking"));
            z.preBookHours = Http.integer(o, "PreBookHoursInAdvance");
            Double sliderDefault = Http.dbl(o, "DurationSliderDefault");
            z.sliderDefault = sliderDefault == null ? 1.0 : sliderDefault;
            z.offline = Boolean.TRUE.equals(Http.bool(o, "IsOfflineZone"));
            z.promotionsEligible = Boolean.TRUE.equals(Http.bool(o, "PromotionsEligible"));
            z.appParkingAllowed = !Boolean.FALSE.equals(Http.bool(o, "AppParkingAllowed"));
            z.postInitiateMessage = Http.str(o, "PostInitiateMessage");
            z.preInitiateMessage = Http.str(o, "PreInitiateMessage");
            double lat = 0, lng = 0;
            for (JsonElement p : o.getAsJsonArray("Polygon")) {
                double[] pt = {p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()};
                z.polygon.add(pt);
                lat += pt[0];
                lng += pt[1];
            }
            z.centre = new double[]{Math.round(lat / z.polygon.size() * 1e6) / 1e6, Math.round(lng / z.polygon.size() * 1e6) / 1e6};
            zones.put(z.id, z);
        }
        for (JsonElement e : seed.getAsJsonArray("promotions")) {
            JsonObject o = e.getAsJsonObject();
            Promotion p = new Promotion();
            p.token = Http.str(o, "Token");
            p.name = Http.str(o, "PromotionName");
            p.issuer = Http.str(o, "Issuer");
            p.expiry = Http.str(o, "ExpiryTime");
            p.description = Http.str(o, "Description");
            p.exclusive = Boolean.TRUE.equals(Http.bool(o, "IsExclusive"));
            p.perHourCents = Http.integer(o, "DiscountPerHourCents");
            p.capCents = Http.integer(o, "DiscountCapCents");
            for (JsonElement a : o.getAsJsonArray("ParkingAuthorityIds")) p.authorityIds.add(a.getAsInt());
            promotions.put(p.token.toUpperCase(Locale.ROOT), p);
        }
    }

    /** Loads seed.json: an explicit path, then the classpath resource "seed.json", then stubs/backend/resources/seed.json. */
    static JsonObject loadSeed(Path explicit) throws IOException {
        if (explicit != null) return parse(Files.readString(explicit));
        String prop = System.getProperty("dalrobex.stub.seed");
        if (prop != null && !prop.isBlank()) return parse(Files.readString(Path.of(prop)));
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("seed.json")) {
            if (in != null) return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Path p : List.of(Path.of("stubs/backend/resources/seed.json"), Path.of("resources/seed.json"), Path.of("seed.json"))) {
            if (Files.isRegularFile(p)) return parse(Files.readString(p));
        }
        throw new IOException("seed.json not found on the classpath or under stubs/backend/resources/");
    }

    private static JsonObject parse(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    int seedInt(String key, int def) {
        Integer v = Http.integer(seed, key);
        return v == null ? def : v;
    }

    // ---------------------------------------------------------------- ids, time, formatting

    int newId() { return ++nextId; }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    LocalDateTime now() { return LocalDateTime.now(tz).withNano(0); }

    static String fmt(LocalDateTime t) { return t == null ? null : ISO.format(t); }

    /** Offset form for Date fields the app reads with Gson's default Date adapter. */
    String fmtOffset(LocalDateTime t) { return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").format(t.atZone(tz)); }

    /** Parses "…Z" (UTC, as both clients send start times) or a local "yyyy-MM-dd'T'HH:mm:ss". */
    LocalDateTime parseTime(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        try {
            if (s.endsWith("Z") || s.matches(".*[+-]\\d\\d:?\\d\\d$")) {
                return LocalDateTime.ofInstant(Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(
                        s.endsWith("Z") ? s : s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2"))), tz).withNano(0);
            }
            return LocalDateTime.parse(s.replace(' ', 'T').replaceAll("\\.\\d+$", "")).withNano(0);
        } catch (DateTimeParseException ex) {
            throw err(400, 100, "The date and time '" + s + "' is not in a known format.");
        }
    }

    static String dollars(long cents) { return String.format(Locale.ROOT, "%.2f", cents / 100.0); }

    static String money(long cents) { return (cents < 0 ? "-$" : "$") + dollars(Math.abs(cents)); }

    static String normPhone(String p) {
        if (p == null) return "";
        String d = p.replaceAll("[^0-9]", "");
        if (d.startsWith("61") && d.length() > 9) d = "0" + d.substring(2);
        return d;
    }

    static String normPlate(String p) { return p == null ? "" : p.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT); }

    static double distanceMeters(double[] a, double lat, double lng) {
        double r = 6371000, dLat = Math.toRadians(lat - a[0]), dLng = Math.toRadians(lng - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- sessions and authentication

    Session newSession(Kind kind, Integer deviceId, Integer userId) {
        Session s = new Session();
        s.token = randomToken(24);
        s.kind = kind;
        s.deviceId = deviceId;
        s.userId = userId;
        s.lastUsedMillis = System.currentTimeMillis();
        sessions.put(s.token, s);
        return s;
    }

    AccessToken newAccessToken(Kind kind, int id) {
        AccessToken t = new AccessToken();
        t.token = randomToken(20);
        t.kind = kind;
        t.id = id;
        t.expiresMillis = System.currentTimeMillis() + seedInt("accessTokenMinutes", 10) * 60_000L;
        accessTokens.put(t.token, t);
        return t;
    }

    /** Resolves the Pz-Authorisation header; 401 with ServiceCode 2000-2002 (the app's "session expired" range) otherwise. */
    Session session(Http.Req r, boolean required) {
        if (r.sessionResolved) {
            if (r.session == null && required) throw err(401, 2000, "Please sign in again: no session was supplied.");
            return r.session;
        }
        r.sessionResolved = true;
        String token = r.header("Pz-Authorisation");
        if (token == null) {
            if (required) throw err(401, 2000, "Please sign in again: no session was supplied.");
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            if (required) throw err(401, 2002, "Your session is not valid. Please sign in again.");
            return null;
        }
        long idle = seedInt("sessionIdleMinutes", 120) * 60_000L;
        if (System.currentTimeMillis() - s.lastUsedMillis > idle) {
            sessions.remove(token);
            if (required) throw err(401, 2001, "Your session has expired. Please sign in again.");
            return null;
        }
        s.lastUsedMillis = System.currentTimeMillis();
        r.session = s;
        return s;
    }

    /** The account a session acts for: a user's account, or the account the device (or its phone number) belongs to. */
    Account accountOf(Session s) {
        if (s == null) return null;
        if (s.kind == Kind.USER && s.userId != null) {
            User u = users.get(s.userId);
            return u == null ? null : accounts.get(u.accountId);
        }
        if (s.kind == Kind.DEVICE && s.deviceId != null) {
            Device d = devices.get(s.deviceId);
            if (d == null) return null;
            if (d.accountId != null) return accounts.get(d.accountId);
            Motorist m = motoristByPhone(d.phone);
            if (m != null) {
                d.accountId = m.accountId;
                return accounts.get(m.accountId);
            }
        }
        return null;
    }

    Account account(Http.Req r) {
        Session s = session(r, true);
        Account a = accountOf(s);
        if (a == null) throw err(403, 10020, "No parking account is linked to this device or session. Please sign up or log in.");
        return a;
    }

    /** For the account screens, which send the user session ("userSessionToken"). */
    User userSession(Http.Req r, Integer expectedUserId) {
        Session s = session(r, true);
        if (s.kind != Kind.USER || s.userId == null) throw err(401, 2005, "Please log in to your account to continue.");
        User u = users.get(s.userId);
        if (u == null) throw err(401, 2002, "Your session is not valid. Please log in again.");
        if (expectedUserId != null && expectedUserId != u.id && expectedUserId != u.accountId) {
            throw err(403, 10021, "You can only access your own account.");
        }
        return u;
    }

    /** The motorist (phone) a session speaks for: the device's phone, else the account's first phone. */
    Motorist motoristOf(Session s, Account a) {
        if (s != null && s.kind == Kind.DEVICE && s.deviceId != null) {
            Device d = devices.get(s.deviceId);
            Motorist m = d == null ? null : motoristByPhone(d.phone);
            if (m != null && m.accountId == a.id) return m;
        }
        for (Motorist m : motorists.values()) if (m.accountId == a.id) return m;
        return null;
    }

    Motorist motoristByPhone(String phone) {
        String n = normPhone(phone);
        if (n.isEmpty()) return null;
        for (Motorist m : motorists.values()) if (normPhone(m.phone).equals(n)) return m;
        return null;
    }

    User userByName(String name) {
        if (name == null) return null;
        for (User u : users.values()) if (u.userName.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) for (String e : u.emails) if (e.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Device deviceByUniqueId(String uid) {
        if (uid == null) return null;
        for (Device d : devices.values()) if (d.uniqueId.equals(uid)) return d;
        return null;
    }

    // ---------------------------------------------------------------- vehicles and plates

    List<Vehicle> vehiclesOf(Account a) {
        List<Vehicle> out = new ArrayList<>();
        for (Vehicle v : vehicles.values()) if (v.accountId == a.id && !v.deleted) out.add(v);
        return out;
    }

    Vehicle vehicleOf(Account a, int id) {
        Vehicle v = vehicles.get(id);
        if (v == null || v.deleted || v.accountId != a.id) throw err(404, 150004, "That vehicle is not on your account.");
        return v;
    }

    Vehicle vehicleByPlate(String plate, String state) {
        String p = normPlate(plate);
        for (Vehicle v : vehicles.values()) {
            if (!v.deleted && v.plate.equals(p) && (state == null || v.state.equalsIgnoreCase(state))) return v;
        }
        return null;
    }

    String checkState(String state) {
        String s = Http.required(state, "StateOfRegistration").toUpperCase(Locale.ROOT);
        for (JsonElement e : seed.getAsJsonArray("states")) if (e.getAsString().equals(s)) return s;
        throw err(400, 150007, "'" + state + "' is not a recognised state of registration.");
    }

    String checkPlate(String plate) {
        String p = normPlate(Http.required(plate, "NumberPlate"));
        if (p.isEmpty() || p.length() > 9) throw err(400, 150006, "'" + plate + "' is not a valid number plate.");
        return p;
    }

    boolean isStandardPlate(String state, String plate) {
        JsonObject patterns = seed.getAsJsonObject("standardPlatePatterns");
        JsonArray list = patterns == null ? null : patterns.getAsJsonArray(state.toUpperCase(Locale.ROOT));
        if (list == null) return plate.matches("^[A-Z0-9]{2,7}$");
        for (JsonElement e : list) if (Pattern.matches(e.getAsString(), plate)) return true;
        return false;
    }

    /** Adds a vehicle with the plate rules the app expects (standard-format check, acknowledgement, uniqueness). */
    Vehicle addVehicle(Account a, String plateIn, String stateIn, String label, boolean autoPay, boolean ackSpecial) {
        String state = checkState(stateIn);
        String plate = checkPlate(plateIn);
        if (!isStandardPlate(state, plate) && !ackSpecial) {
            throw err(400, 150002, plate + " is not a standard " + state + " number plate. Please confirm it is a special (personalised) plate.");
        }
        Vehicle existing = vehicleByPlate(plate, state);
        if (existing != null) {
            throw err(409, 150001, existing.accountId == a.id
                    ? "Vehicle " + plate + " (" + state + ") is already on your account."
                    : "Vehicle " + plate + " (" + state + ") is already registered to another account.");
        }
        Vehicle v = new Vehicle();
        v.id = newId();
        v.accountId = a.id;
        v.plate = plate;
        v.state = state;
        v.label = label == null || label.isBlank() ? plate : label.trim();
        v.autoPay = autoPay;
        vehicles.put(v.id, v);
        for (Motorist m : motorists.values()) {
            if (m.accountId == a.id && (m.primaryVehicleId == 0 || vehicles.get(m.primaryVehicleId) == null || vehicles.get(m.primaryVehicleId).deleted)) {
                m.primaryVehicleId = v.id;
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- money

    /**
     * Takes cents from the account balance, topping the balance up from the stored card first when needed
     * (and again when it falls under the account's threshold). Without a card and enough balance the
     * payment fails with ServiceCode 140010 and the message the app's screens test for.
     */
    void charge(Account a, long cents, String what) {
        if (cents <= 0) return;
        if (a.balanceCents < cents) {
            if (a.card != null && LocalDate.of(a.card.expYear, a.card.expMonth, 1).plusMonths(1).isBefore(now().toLocalDate().plusDays(1))) {
                a.topUpFailureMessage = "Your card " + a.card.masked + " has expired. Please update your payment details.";
                throw err(400, 140010, "Parking Failed Missing argument: the stored card " + a.card.masked + " has expired.");
            }
            if (a.card == null) {
                throw err(400, 140010, "Parking Failed Missing argument: no payment card is set up on this account to pay "
                        + money(cents) + " for " + what + ".");
            }
            long need = cents - a.balanceCents;
            long step = a.topUpCents;
            long topUp = step <= 0 ? need : ((need + step - 1) / step) * step;
            a.balanceCents += topUp;
            a.history.add(fmt(now()) + " Top-up " + money(topUp) + " from card " + a.card.masked);
        }
        a.balanceCents -= cents;
        a.topUpFailureMessage = null;
        a.history.add(fmt(now()) + " Charged " + money(cents) + " for " + what);
        if (a.card != null && a.topUpCents > 0 && a.balanceCents < a.thresholdCents) {
            a.balanceCents += a.topUpCents;
            a.history.add(fmt(now()) + " Automatic top-up " + money(a.topUpCents) + " from card " + a.card.masked);
        }
    }

    void refund(Account a, long cents, String what) {
        if (cents <= 0) return;
        a.balanceCents += cents;
        a.history.add(fmt(now()) + " Refunded " + money(cents) + " for " + what);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    static String cardBrand(String digits) {
        if (digits.startsWith("4")) return "VISA";
        if (digits.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (digits.matches("^3[47].*")) return "AMEX";
        if (digits.matches("^3(0|6|8).*")) return "DINERS";
        if (digits.startsWith("62")) return "UnionPay";
        return "Unknown";
    }

    /** Builds a stored card from the app's payment-means body (CardNumber + CVV2, or a tokenised CardNumber2). */
    Card cardFrom(JsonObject b, Card previous) {
        String number = Http.str(b, "CardNumber");
        String number2 = Http.str(b, "CardNumber2");
        String expiry = Http.str(b, "ExpiryDate");
        String holder = Http.str(b, "CardHolderName");
        if ((number == null || number.isBlank()) && (number2 == null || number2.isBlank())) {
            if (previous != null) return previous;
            throw err(400, 40003, "Missing required field: CardNumber.");
        }
        Card c = new Card();
        if (number2 != null && !number2.isBlank()) {
            c.token = number2.trim();
            c.masked = Http.str(b, "MaskedCardNumber");
            if (c.masked == null) c.masked = "XXXX-XXXX-XXXX-" + (c.token.length() >= 4 ? c.token.substring(c.token.length() - 4) : c.token);
            c.cardType = Http.str(b, "CardType") == null ? "Unknown" : Http.str(b, "CardType").toUpperCase(Locale.ROOT);
        } else {
            String digits = number.replaceAll("[^0-9]", "");
            if (digits.length() < 12 || digits.length() > 19 || !luhn(digits)) throw err(400, 40001, "The card number is not valid.");
            String cvv = Http.str(b, "CVV2");
            if (cvv == null || !cvv.trim().matches("\\d{3,4}")) throw err(400, 40004, "The card security code (CVV) is not valid.");
            c.token = "tok_" + randomToken(8);
            c.masked = "XXXX-XXXX-XXXX-" + digits.substring(digits.length() - 4);
            String type = Http.str(b, "CardType");
            c.cardType = type == null || type.isBlank() || type.equalsIgnoreCase("unknown") ? cardBrand(digits) : type.toUpperCase(Locale.ROOT);
        }
        c.holder = holder == null || holder.isBlank() ? (previous == null ? "" : previous.holder) : holder.trim();
        c.providerId = Http.str(b, "PaymentProviderId") == null ? "1" : Http.str(b, "PaymentProviderId");
        String exp = Http.required(expiry, "ExpiryDate");
        String[] parts = exp.split("[-/]");
        try {
            c.expYear = Integer.parseInt(parts[0]);
            c.expMonth = Integer.parseInt(parts[1]);
        } catch (RuntimeException ex) {
            throw err(400, 40002, "The card expiry date '" + exp + "' is not valid.");
        }
        if (c.expYear < 100) c.expYear += 2000;
        LocalDate today = now().toLocalDate();
        if (c.expMonth < 1 || c.expMonth > 12 || LocalDate.of(c.expYear, c.expMonth, 1).plusMonths(1).isBefore(today.plusDays(1))) {
            throw err(400, 40002, "The card has expired.");
        }
        return c;
    }

    // ---------------------------------------------------------------- zones, tariffs, prices

    Zone zoneByName(String name) {
        if (name == null) return null;
        String n = name.trim();
        for (Zone z : zones.values()) {
            String prefix = Http.str(authorities.get(z.authorityId), "ZonePrefix");
            if (z.name.equalsIgnoreCase(n) || (prefix != null && !prefix.isEmpty() && (prefix + z.name).equalsIgnoreCase(n))) return z;
        }
        return null;
    }

    Zone zoneByMeter(String meter) {
        if (meter == null) return null;
        for (Zone z : zones.values()) for (String m : z.meterIds) if (m.equalsIgnoreCase(meter.trim())) return z;
        return null;
    }

    Zone requireZone(String name) {
        Zone z = zoneByName(name);
        if (z == null) throw err(404, 130001, "Zone " + (name == null ? "" : name.trim()) + " could not be found. Please check the zone number on the sign.");
        return z;
    }

    /** Cost in cents of parking for the given minutes under a tariff ("cents per hour", or "minutes:cents;…" blocks). */
    static long cost(Tariff t, int minutes) {
        if (t == null || minutes <= 0) return 0;
        String rate = t.costPerHour.trim();
        long cents;
        if (rate.contains(":")) {
            TreeMap<Integer, Integer> blocks = new TreeMap<>();
            for (String b : rate.split(";")) {
                String[] kv = b.split(":");
                blocks.put(Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim()));
            }
            boolean cumulative = true;
            int prev = 0;
            for (int k : blocks.keySet()) {
                if (k - prev != 60) cumulative = false;
                prev = k;
            }
            cents = 0;
            long running = 0;
            for (Map.Entry<Integer, Integer> e : blocks.entrySet()) {
                running += e.getValue();
                cents = cumulative ? running : e.getValue();
                if (e.getKey() >= minutes) break;
            }
        } else {
            cents = (long) Math.ceil(Integer.parseInt(rate) * minutes / 60.0);
        }
        if (t.costCap > 0) cents = Math.min(cents, t.costCap);
        return cents;
    }

    static List<Integer> permitted(Tariff t) {
        List<Integer> out = new ArrayList<>();
        if (t == null || t.permittedDurations == null || t.permittedDurations.isBlank()) return out;
        for (String s : t.permittedDurations.split(",")) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    void checkDuration(Zone z, int minutes) {
        Tariff t = z.tariff;
        if (t == null) throw err(400, 140003, "Zone " + z.name + " has no parking fee, so no ticket is needed.");
        if (minutes <= 0) throw err(400, 140002, "Please choose how long you want to park.");
        if (minutes > t.maxStay) throw err(400, 140002, "The maximum stay in zone " + z.name + " is " + t.maxStay + " minutes.");
        if (minutes < t.minStay) throw err(400, 140002, "The minimum stay in zone " + z.name + " is " + t.minStay + " minutes.");
        List<Integer> allowed = permitted(t);
        if (!allowed.isEmpty() && !allowed.contains(minutes)) {
            throw err(400, 140002, "In zone " + z.name + " you can only park for " + t.permittedDurations + " minutes.");
        }
    }

    static String hoursLabel(int minutes) {
        if (minutes % 60 == 0) return (minutes / 60) + "P";
        if (minutes == 30) return "1/2P";
        if (minutes == 15) return "1/4P";
        return minutes + "min";
    }

    static String rateLabel(Tariff t) {
        if (t == null) return "Free";
        String rate = t.costPerHour.trim();
        if (rate.equals("0")) return "Free";
        if (rate.contains(":")) return "From " + money(cost(t, Integer.parseInt(rate.split(";")[0].split(":")[0].trim())));
        return money(Integer.parseInt(rate)) + "/hr";
    }

    /** Tariff JSON (Zone.tariff / ParkingZoneParcel.tariff): times are today's, in the app's "yyyy-MM-dd'T'HH:mm:ss". */
    JsonObject tariffJson(Tariff t) {
        if (t == null) return null;
        LocalDate today = now().toLocalDate();
        return Http.obj("CurrentDate", fmt(today.atStartOfDay()), "MinStay", t.minStay, "MaxStay", t.maxStay,
                "CostPerHour", t.costPerHour, "CostCap", t.costCap, "PermittedDurations", t.permittedDurations,
                "StartTime", fmt(today.atTime(LocalTime.parse(t.startTime))), "EndTime", fmt(today.atTime(LocalTime.parse(t.endTime))),
                "TariffType", t.tariffType, "CappedParking", t.capped, "DayOfWeek", today.getDayOfWeek().getValue(),
                "CustomTariffDisplay", null);
    }

    int occupied(Zone z) {
        int n = 0;
        LocalDateTime now = now();
        for (Ticket t : tickets.values()) if (t.zoneId == z.id && isActive(t, now)) n++;
        return n;
    }

    int availableBays(Zone z) { return Math.max(0, z.totalBays - occupied(z)); }

    static String availability(int avail, int total) {
        if (avail == -1 || total == 0) return "NONE";
        float pct = avail * 100f / total;
        return pct > 60f ? "HIGH" : pct > 10f ? "MEDIUM" : "LOW";
    }

    // ---------------------------------------------------------------- promotions

    Promotion promotion(String token) { return token == null ? null : promotions.get(token.trim().toUpperCase(Locale.ROOT)); }

    /** Validates a set of tokens for a zone, with the error codes the app handles (170005 = already applied). */
    List<Promotion> checkPromotions(Zone z, List<String> tokens, List<String> alreadyOnTicket) {
        List<Promotion> out = new ArrayList<>();
        List<String> seen = new ArrayList<>(alreadyOnTicket);
        for (String raw : tokens) {
            if (raw == null || raw.isBlank()) continue;
            String tok = raw.trim().toUpperCase(Locale.ROOT);
            if (seen.contains(tok)) throw err(400, 170005, "Promotion " + raw.trim() + " has already been applied.");
            seen.add(tok);
            Promotion p = promotion(tok);
            if (p == null) throw err(400, 170001, "Promotion code " + raw.trim() + " is not valid.");
            if (parseTime(p.expiry).isBefore(now())) throw err(400, 170006, "Promotion " + p.name + " has expired.");
            if (!z.promotionsEligible || !p.authorityIds.contains(z.authorityId)) {
                throw err(400, 170002, "Promotion " + p.name + " cannot be used in zone " + z.name + ".");
            }
            out.add(p);
        }
        int max = seedInt("maxPromotionsPerTicket", 2);
        if (seen.size() > max) throw err(400, 170004, "No more than " + max + " promotions can be used on one parking session.");
        if (seen.size() > 1) {
            for (String tok : seen) {
                Promotion p = promotion(tok);
                if (p != null && p.exclusive) throw err(400, 170003, "Promotion " + p.name + " cannot be combined with other promotions.");
            }
        }
        return out;
    }

    long discount(List<String> tokens, int minutes, long cost) {
        long total = 0;
        for (String tok : tokens) {
            Promotion p = promotion(tok);
            if (p != null) total += Math.min(p.capCents, (long) Math.ceil(p.perHourCents * minutes / 60.0));
        }
        return Math.min(total, cost);
    }

    JsonObject promotionJson(Promotion p) {
        return Http.obj("Token", p.token, "PromotionName", p.name, "Issuer", p.issuer, "ExpiryTime", p.expiry,
                "Description", p.description, "IsExclusive", p.exclusive);
    }

    // ---------------------------------------------------------------- tickets

    boolean isActive(Ticket t, LocalDateTime now) { return !t.stopped && t.end.isAfter(now); }

    String status(Ticket t, LocalDateTime now) {
        if (t.stopped) return "Stopped";
        if (!t.end.isAfter(now)) return "Expired";
        if (t.start.isAfter(now)) return "Pending";
        return "Active";
    }

    String newTransactionId() { return Long.toString(++nextTransaction); }
}
