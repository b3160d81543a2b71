// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// Account area: sign-up, parking-tag account and payment means, vehicles, phone numbers (motorists),
// account history, settings, app version and the lookup lists (security questions, reminders, top-ups).
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.err;
import static au.com.dalrobex.stubs.backend.Http.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class AccountApi {
    private final Store s;

    AccountApi(Store s) { this.s = s; }

    void routes(Http.Router router) {
        // Path placeholders are read by position, so in "/{state}/{plate}" var(0) is the state and
        // var(1) the plate.
        router.on("POST", "/ParkingTag/SignUp", this::signUp);

        // Parking-tag account: payment means (POST) and names (PUT). The app passes the user id as the account id.
        router.on("POST", "/ParkingTag/Accounts", r -> {
            // GenesisUserId is optional: when it is absent, null goes to userSession, and text
            // that is not a number is refused by parseId with 400 and code 100.
            String gid = r.q("GenesisUserId");
            Store.User u = s.userSession(r, gid == null ? null : parseId(gid));
            return setPaymentMeans(s.accounts.get(u.accountId), r.requireJson());
        });
        router.on("PUT", "/ParkingTag/Accounts/{id}", r -> {
            // The {id} in this path is handed to userSession as a user id, in keeping with the
            // note above.
            Store.User u = s.userSession(r, r.intVar(0));
            BackendServer.updateNames(s, u, r.requireJson());
            return BackendServer.userJson(s, u);
        });
        router.on("GET", "/Core/Users/{id}/PaymentMeans", r -> {
            Store.Account a = s.accounts.get(s.userSession(r, r.intVar(0)).accountId);
            // This check keeps paymentMeansJson, which reads the card's fields, from being reached
            // on an account with no card.
            if (a.card == null) throw err(404, 40000, "Could not Get Payment Means: no card is stored on this account.");
            return paymentMeansJson(a);
        });
        router.on("PUT", "/Core/Users/{id}/PaymentMeans", r ->
                setPaymentMeans(s.accounts.get(s.userSession(r, r.intVar(0)).accountId), r.requireJson()));
        router.on("PUT", "/ParkingTag/AccountHistory", r -> {
            Store.Account a = s.accounts.get(s.userSession(r, null).accountId);
            String d = Http.required(Http.str(r.requireJson(), "Description"), "Description");
            // Each entry is stored as the formatted current time, a space and the description.
            a.history.add(Store.fmt(s.now()) + " " + d);
            // AccountHistoryId is the new entry's 1-based position, so the third entry on an
            // account gets 3.
            return obj("AccountHistoryId", a.history.size(), "Description", d, "Created", Store.fmt(s.now()));
        });

        // Vehicles.
        router.on("GET", "/ParkingTag/Vehicles/IsPlateStandard/{state}/{plate}", r -> {
            s.session(r, true);
            String state = s.checkState(r.var(0));
            String plate = s.checkPlate(r.var(1));
            boolean standard = s.isStandardPlate(state, plate);
            // ScreenMessage is empty for a standard plate; otherwise it asks the user to confirm
            // the plate is personalised.
            return obj("isStandard", standard, "NumberPlate", plate, "StateOfRegistration", state,
                    "ScreenMessage", standard ? "" : plate + " is not a standard " + state
                            + " number plate. If it is a personalised or special plate, please confirm it is correct.");
        });
        router.on("GET", "/ParkingTag/Vehicles", r -> {
            // With a NumberPlate query this looks up one vehicle by plate across the store, not
            // just the caller's account, and returns the bare vehicle rather than a list.
            if (r.has("NumberPlate")) {
                s.session(r, true);
                // A missing or blank State query becomes null.
                Store.Vehicle v = s.vehicleByPlate(r.q("NumberPlate"), r.q("State") == null || r.q("State").isBlank() ? null : r.q("State"));
                if (v == null) throw err(404, 150005, "No vehicle with that number plate is registered.");
                return vehicleJson(v);
            }
            // Without NumberPlate, the vehicles of the caller's account are returned inside
            // VehicleList.
            Store.Account a = s.account(r);
            List<Object> list = new ArrayList<>();
            for (Store.Vehicle v : s.vehiclesOf(a)) list.add(vehicleJson(v));
            return obj("VehicleList", list);
        });
        router.on("POST", "/ParkingTag/Vehicles", r -> {
            Store.Account a = s.account(r);
            JsonObject b = r.requireJson();
            // Here the special-plate acknowledgement comes from the query string and counts only
            // when it reads "true" in any case; sign-up takes it from the JSON body instead.
            Store.Vehicle v = s.addVehicle(a, Http.str(b, "NumberPlate"), Http.str(b, "StateOfRegistration"), Http.str(b, "Label"),
                    Boolean.TRUE.equals(Http.bool(b, "NominatedForAutoPayment")), "true".equalsIgnoreCase(r.q("UserAckSpecialPlate")));
            return vehicleJson(v);
        });
        router.on("PUT", "/ParkingTag/Vehicles/{id}", r -> {
            Store.Account a = s.account(r);
            Store.Vehicle v = s.vehicleOf(a, r.intVar(0));
            // Editing is refused while any ticket on this vehicle is active.
            checkNotParked(v);
            JsonObject b = r.requireJson();
            // A field left out of the body keeps the stored value; a given one must pass
            // checkState or checkPlate.
            String state = Http.str(b, "StateOfRegistration") == null ? v.state : s.checkState(Http.str(b, "StateOfRegistration"));
            String plate = Http.str(b, "NumberPlate") == null ? v.plate : s.checkPlate(Http.str(b, "NumberPlate"));
            // The special-plate and duplicate checks run only when the plate or state changes, so
            // saving only a new label skips them; the other != v test lets the vehicle match its
            // own record.
            if (!(plate.equals(v.plate) && state.equals(v.state))) {
                if (!s.isStandardPlate(state, plate) && !"true".equalsIgnoreCase(r.q("UserAckSpecialPlate"))) {
                    throw err(400, 150002, plate + " is not a standard " + state + " number plate. Please confirm it is a special (personalised) plate.");
                }
                Store.Vehicle other = s.vehicleByPlate(plate, state);
                if (other != null && other != v) throw err(409, 150001, "Vehicle " + plate + " (" + state + ") is already registered.");
            }
            v.plate = plate;
            v.state = state;
            // A blank label is ignored and the old one kept.
            if (Http.str(b, "Label") != null && !Http.str(b, "Label").isBlank()) v.label = Http.str(b, "Label").trim();
            // Auto-payment changes only when the key is present, so leaving it out keeps the
            // current choice.
            if (Http.bool(b, "NominatedForAutoPayment") != null) v.autoPay = Http.bool(b, "NominatedForAutoPayment");
            return vehicleJson(v);
        });
        router.on("DELETE", "/ParkingTag/Vehicles/{id}", r -> {
            Store.Account a = s.account(r);
            Store.Vehicle v = s.vehicleOf(a, r.intVar(0));
            checkNotParked(v);
            // The vehicle is flagged, not removed, so it stays in the store and its JSON reports
            // VehicleStatus Deleted.
            v.deleted = true;
            // The list is taken after the flag is set; motorists on this account whose primary
            // vehicle was this one move to the first vehicle it returns, or to 0 when it returns
            // none.
            List<Store.Vehicle> left = s.vehiclesOf(a);
            for (Store.Motorist m : s.motorists.values()) {
                if (m.accountId == a.id && m.primaryVehicleId == v.id) m.primaryVehicleId = left.isEmpty() ? 0 : left.get(0).id;
            }
            JsonObject out = vehicleJson(v);
            out.addProperty("VehicleStatus", "Deleted");
            return out;
        });

        // Phone numbers (motorists).
        router.on("GET", "/ParkingTag/Motorists", r -> {
            List<Object> list = new ArrayList<>();
            // A PhoneNumber query finds that number on any account; an unknown number gives 404
            // with code 120001, a known one a one-element MotoristList.
            if (r.has("PhoneNumber")) {
                s.session(r, true);
                Store.Motorist m = s.motoristByPhone(r.q("PhoneNumber"));
                if (m == null) throw err(404, 120001, "The phone number " + r.q("PhoneNumber") + " is not registered.");
                list.add(motoristJson(m));
                return obj("MotoristList", list);
            }
            Store.Account a = s.account(r);
            // Without PhoneNumber, every phone on the caller's account is listed.
            for (Store.Motorist m : s.motorists.values()) if (m.accountId == a.id) list.add(motoristJson(m));
            return obj("MotoristList", list);
        });
        router.on("POST", "/ParkingTag/Motorists", r -> {
            Store.Account a = s.account(r);
            JsonObject b = r.requireJson();
            Store.Motorist m = newMotorist(a, Http.str(b, "PhoneNumber"), Http.str(b, "Label"),
                    Http.integer(b, "SmsReminderOption"), Http.integer(b, "DrivingReminderOption"));
            return motoristJson(m);
        });
        router.on("PUT", "/ParkingTag/Motorists/{id}", r -> {
            Store.Account a = s.account(r);
            Store.Motorist m = motoristOf(a, r.intVar(0));
            JsonObject b = r.requireJson();
            String phone = Http.str(b, "PhoneNumber");
            // The number changes only when one is given, it is not blank and its normalised form
            // differs; a number that normalises to the stored one skips the duplicate check and
            // leaves the stored text as it was.
            if (phone != null && !phone.isBlank() && !Store.normPhone(phone).equals(Store.normPhone(m.phone))) {
                Store.Motorist other = s.motoristByPhone(phone);
                if (other != null) throw err(409, 120002, "The phone number " + phone + " is already registered.");
                m.phone = phone.trim();
            }
            if (Http.str(b, "Label") != null && !Http.str(b, "Label").isBlank()) m.label = Http.str(b, "Label").trim();
            // reminderOption throws 400 with code 120004 for an id not in the seed list.
            if (Http.integer(b, "SmsReminderOption") != null) m.smsOption = reminderOption(Http.integer(b, "SmsReminderOption"));
            if (Http.integer(b, "DrivingReminderOption") != null) m.drivingOption = reminderOption(Http.integer(b, "DrivingReminderOption"));
            Integer primary = Http.integer(b, "PrimaryVehicleId");
            // Absent or 0 leaves the primary vehicle as it is; any other id must name a vehicle of
            // this account, which vehicleOf checks.
            if (primary != null && primary != 0) m.primaryVehicleId = s.vehicleOf(a, primary).id;
            return motoristJson(m);
        });
        router.on("DELETE", "/ParkingTag/Motorists/{id}", r -> {
            Store.Account a = s.account(r);
            Store.Motorist m = motoristOf(a, r.intVar(0));
            // The count includes the phone being removed, so a count of 1 means it is the
            // account's only one and removal is refused with 409.
            long count = s.motorists.values().stream().filter(x -> x.accountId == a.id).count();
            if (count <= 1) throw err(409, 120003, "An account needs at least one phone number, so this one cannot be removed.");
            s.motorists.remove(m.id);
            // Devices on this account whose phone normalises to the removed number are unlinked;
            // comparing through Integer.valueOf copes with a device whose accountId is null.
            for (Store.Device d : s.devices.values()) {
                if (Integer.valueOf(a.id).equals(d.accountId) && Store.normPhone(d.phone).equals(Store.normPhone(m.phone))) d.accountId = null;
            }
            JsonObject out = motoristJson(m);
            out.addProperty("MotoristStatus", "Deleted");
            return out;
        });

        // Settings, versions and lookup lists.
        router.on("GET", "/ParkingTag/Settings", r -> obj("SettingList", settings()));
        // deepCopy keeps changes made to the response from reaching the seed data.
        router.on("GET", "/ParkingTag/Settings/GetAppVersion", r -> s.seed.getAsJsonObject("appVersion").deepCopy());
        router.on("GET", "/ParkingTag/Settings/GetPxPaySetUp", r -> {
            s.session(r, true);
            JsonObject o = s.seed.getAsJsonObject("pxPay").deepCopy();
            // Platform echoes the platform query, or "android" when there is none.
            o.addProperty("Platform", r.q("platform") == null ? "android" : r.q("platform"));
            return o;
        });
        router.on("GET", "/ParkingTag/SecurityQuestions", r -> {
            s.session(r, true);
            return obj("SecurityQuestionList", s.seed.getAsJsonArray("securityQuestions").deepCopy());
        });
        router.on("GET", "/ParkingTag/SmsReminderOptions", r -> {
            s.session(r, true);
            return obj("SmsReminderOptionList", s.seed.getAsJsonArray("smsReminderOptions").deepCopy());
        });
        router.on("GET", "/ParkingTag/TopUpAmount", r -> {
            s.session(r, true);
            // The list depends on the postcode; see amounts.
            return obj("TopUpAmountList", amounts("topUpAmounts", r.q("postCode"), "No automatic top-up"));
        });
        router.on("GET", "/ParkingTag/TopUpThreshold", r -> {
            s.session(r, true);
            return obj("TopUpThresholdList", amounts("topUpThresholds", r.q("postCode"), "Top up only when needed"));
        });
    }

    /**
     * Callers pass non-null text; surrounding spaces are trimmed, and anything Integer.parseInt
     * rejects becomes 400 with code 100.
     */
    static int parseId(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw err(400, 100, "'" + v + "' is not a valid id.");
        }
    }

    // ---------------------------------------------------------------- sign-up

    private Object signUp(Http.Req r) {
        // The body needs UserRequest; ParkingTagAccount may be missing and is then read as an
        // empty object, and UserPaymentMeansRequest may be missing, giving no card.
        Store.Session ses = s.session(r, true);
        JsonObject b = r.requireJson();
        JsonObject ur = Http.object(b, "UserRequest");
        if (ur == null) throw err(400, 100, "Missing required field: UserRequest.");
        JsonObject pta = Http.object(b, "ParkingTagAccount");
        if (pta == null) pta = new JsonObject();
        JsonObject pmr = Http.object(b, "UserPaymentMeansRequest");

        String userName = Http.required(Http.str(ur, "UserName"), "UserName");
        String first = Http.required(Http.str(ur, "FirstName"), "FirstName");
        String last = Http.required(Http.str(ur, "LastName"), "LastName");
        List<String> emails = Http.strings(ur, "Emails");
        // Addresses may come under Emails or EMails; blank entries are dropped before the check
        // that at least one remains.
        if (emails.isEmpty()) emails = Http.strings(ur, "EMails");
        emails.removeIf(String::isBlank);
        if (emails.isEmpty()) throw err(400, 100, "Missing required field: Emails.");
        for (String e : emails) if (!e.trim().matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) throw err(400, 6108, "'" + e + "' is not a valid email address.");
        // The password in UserRequest wins over the one in ParkingTagAccount.
        String password = Http.str(ur, "Password") != null ? Http.str(ur, "Password") : Http.str(pta, "Password");
        if (password == null || password.isEmpty()) throw err(400, 100, "Missing required field: Password.");
        BackendServer.checkPassword(s, password);
        // User names and every email must be new to the store, giving 409 with codes 6102 and
        // 6103.
        if (s.userByName(userName) != null) throw err(409, 6102, "The user name " + userName + " is already taken.");
        for (String e : emails) if (s.userByEmail(e) != null) throw err(409, 6103, "An account with the email address " + e.trim() + " already exists.");

        // Phones: the Motorists list, else the user's mobile numbers.
        List<JsonObject> motoristReqs = new ArrayList<>();
        JsonElement ms = Http.get(pta, "Motorists");
        if (ms != null && ms.isJsonArray()) for (JsonElement e : ms.getAsJsonArray()) motoristReqs.add(e.getAsJsonObject());
        // MobilePhones is used only when Motorists gives nothing; each non-blank number becomes a
        // request holding only PhoneNumber.
        if (motoristReqs.isEmpty()) for (String p : Http.strings(ur, "MobilePhones")) if (!p.isBlank()) motoristReqs.add(obj("PhoneNumber", p));
        if (motoristReqs.isEmpty()) throw err(400, 100, "Missing required field: a mobile phone number.");
        List<String> phones = new ArrayList<>();
        for (JsonObject m : motoristReqs) {
            String p = Http.required(Http.str(m, "PhoneNumber"), "PhoneNumber");
            // The normalised number needs at least 8 characters.
            if (Store.normPhone(p).length() < 8) throw err(400, 11003, "'" + p + "' is not a valid mobile phone number.");
            // phones holds the normalised numbers already seen in this request, so a number given
            // twice is refused like one already stored.
            if (s.motoristByPhone(p) != null || phones.contains(Store.normPhone(p))) {
                throw err(409, 6105, "The phone number " + p + " is already linked to an account. Please log in instead.");
            }
            phones.add(Store.normPhone(p));
            Integer sms = Http.integer(m, "SmsReminderOption");
            Integer drv = Http.integer(m, "DrivingReminderOption");
            // reminderOption is called only to validate here; its result is discarded and an
            // unknown id aborts sign-up before anything is stored.
            if (sms != null) reminderOption(sms);
            if (drv != null) reminderOption(drv);
        }

        // Vehicles: validate everything before anything is created.
        boolean ack = Boolean.TRUE.equals(Http.bool(pta, "UserAckSpecialPlate"));
        List<JsonObject> vehicleReqs = new ArrayList<>();
        JsonElement vs = Http.get(pta, "Vehicles");
        if (vs != null && vs.isJsonArray()) for (JsonElement e : vs.getAsJsonArray()) vehicleReqs.add(e.getAsJsonObject());
        List<String> plates = new ArrayList<>();
        for (JsonObject v : vehicleReqs) {
            String state = s.checkState(Http.str(v, "StateOfRegistration"));
            String plate = s.checkPlate(Http.str(v, "NumberPlate"));
            if (!s.isStandardPlate(state, plate) && !ack) {
                throw err(400, 150002, plate + " is not a standard " + state + " number plate. Please confirm it is a special (personalised) plate.");
            }
            // The plate/state key also catches the same vehicle listed twice in one request.
            if (s.vehicleByPlate(plate, state) != null || plates.contains(plate + "/" + state)) {
                throw err(409, 150001, "Vehicle " + plate + " (" + state + ") is already registered to another account.");
            }
            plates.add(plate + "/" + state);
        }
        // The card is read before the account exists, so a card that cardFrom rejects stops
        // sign-up with nothing stored.
        Store.Card card = pmr == null ? null : s.cardFrom(pmr, null);

        Store.Account a = new Store.Account();
        a.id = s.newId();
        // The opening balance comes from the seed, or 0 when the seed has none.
        a.balanceCents = s.seedInt("initialBalanceCents", 0);
        Integer topUp = Http.integer(pta, "TopUpAmount");
        Integer threshold = Http.integer(pta, "TopUpThreshold");
        // These two amounts arrive in whole dollars and are stored in cents, so 20 becomes 2000;
        // missing ones default to 1000 and 500 cents, that is $10 and $5.
        a.topUpCents = topUp == null ? 1000 : topUp * 100L;
        a.thresholdCents = threshold == null ? 500 : threshold * 100L;
        a.optInMarketing = Boolean.TRUE.equals(Http.bool(pta, "OptInMarketing"));
        a.card = card;
        Store.User u = new Store.User();
        u.id = s.newId();
        // Account and user refer to each other by id.
        u.accountId = a.id;
        a.userId = u.id;
        u.userName = userName;
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        for (String e : emails) u.emails.add(e.trim());
        // The user's mobiles come from MobilePhones even when the phones above came from
        // Motorists.
        for (String p : Http.strings(ur, "MobilePhones")) if (!p.isBlank()) u.mobiles.add(p.trim());
        u.addressLines.addAll(Http.strings(ur, "AddressLines"));
        // Address lines come from UserRequest, else from Address1 and Address2 in
        // ParkingTagAccount.
        if (u.addressLines.isEmpty()) {
            for (String k : new String[]{"Address1", "Address2"}) if (Http.str(pta, k) != null) u.addressLines.add(Http.str(pta, k));
        }
        u.town = Http.str(ur, "Town") != null ? Http.str(ur, "Town") : Http.str(pta, "Town");
        // Note the key spelling: PostCode in UserRequest, Postcode in ParkingTagAccount.
        u.postCode = Http.str(ur, "PostCode") != null ? Http.str(ur, "PostCode") : Http.str(pta, "Postcode");
        Integer yob = Http.integer(ur, "YearOfBirth") != null ? Http.integer(ur, "YearOfBirth") : Http.integer(pta, "YearOfBirth");
        // 0 stands for a year of birth given in neither part.
        u.yearOfBirth = yob == null ? 0 : yob;
        u.crmId = Http.str(ur, "CRMID");
        if (Http.str(ur, "RoleName") != null) u.roleName = Http.str(ur, "RoleName");
        s.accounts.put(a.id, a);
        s.users.put(u.id, u);
        a.history.add(Store.fmt(s.now()) + " Account created");

        List<Integer> motoristIds = new ArrayList<>();
        for (JsonObject m : motoristReqs) {
            // Phones are created in request order and their ids returned in that order in
            // MotoristIds.
            motoristIds.add(newMotorist(a, Http.str(m, "PhoneNumber"), Http.str(m, "Label"),
                    Http.integer(m, "SmsReminderOption"), Http.integer(m, "DrivingReminderOption")).id);
        }
        List<Integer> vehicleIds = new ArrayList<>();
        for (JsonObject v : vehicleReqs) {
            // Passing true as the acknowledgement is consistent with the loop above, which has
            // already refused any unacknowledged special plate.
            vehicleIds.add(s.addVehicle(a, Http.str(v, "NumberPlate"), Http.str(v, "StateOfRegistration"), Http.str(v, "Label"),
                    Boolean.TRUE.equals(Http.bool(v, "NominatedForAutoPayment")), true).id);
        }

        // Link the signing-up device: the one in UserDeviceDetails (if its password matches) and the session's own.
        JsonObject dev = Http.object(ur, "UserDeviceDetails");
        if (dev != null) {
            Store.Device d = s.deviceByUniqueId(Http.str(dev, "DeviceUniqueId"));
            // The device is linked only when it exists, is verified and its password equals
            // DevicePassword; a missing DevicePassword never matches.
            if (d != null && d.verified && d.password.equals(Http.str(dev, "DevicePassword"))) d.accountId = a.id;
        }
        // A device session's own device is linked too, unless it already belongs to an account.
        if (ses.kind == Store.Kind.DEVICE && ses.deviceId != null) {
            Store.Device d = s.devices.get(ses.deviceId);
            if (d != null && d.accountId == null) d.accountId = a.id;
        }
        // The response carries a new user session token, and Balance is in dollars, so 1234 cents
        // is 12.34.
        Store.Session userSession = s.newSession(Store.Kind.USER, null, u.id);
        return obj("UserId", u.id, "AccountId", a.id, "SessionToken", userSession.token, "UserName", u.userName,
                "MotoristIds", motoristIds, "VehicleIds", vehicleIds, "Balance", a.balanceCents / 100.0,
                "HasPaymentMeans", a.card != null);
    }

    // ---------------------------------------------------------------- payment means

    /** Stores a card and/or the top-up settings; TopUp and MinBalance arrive in cents (the app multiplies by 100). */
    private JsonObject setPaymentMeans(Store.Account a, JsonObject b) {
        String number = Http.str(b, "CardNumber");
        // A card number containing X, x or * is taken as the masked number the app echoes back.
        boolean maskedResend = number != null && number.matches(".*[Xx*].*");
        if (maskedResend && a.card != null) {
            // The body is copied before the numbers are removed, so the caller's object is left
            // unchanged and cardFrom sees no new number.
            b = b.deepCopy();
            b.remove("CardNumber");
            b.remove("CardNumber2");
        } else if (maskedResend) {
            // A masked number with no stored card to stand for is refused with 400 and code 40001.
            throw err(400, 40001, "The card number is not valid.");
        }
        Store.Card card = s.cardFrom(b, a.card);
        // When cardFrom hands back the stored card object itself, only its holder name and expiry
        // are updated in place.
        if (card == a.card && a.card != null) {
            // Same card: the holder name and expiry may still change.
            if (Http.str(b, "CardHolderName") != null && !Http.str(b, "CardHolderName").isBlank()) a.card.holder = Http.str(b, "CardHolderName").trim();
            if (Http.str(b, "ExpiryDate") != null) {
                // The new expiry is parsed by building a probe card from the stored token, mask
                // and type plus the given ExpiryDate, then copying its month and year.
                Store.Card probe = s.cardFrom(obj("CardNumber2", a.card.token, "MaskedCardNumber", a.card.masked, "CardType", a.card.cardType,
                        "ExpiryDate", Http.str(b, "ExpiryDate")), null);
                a.card.expMonth = probe.expMonth;
                a.card.expYear = probe.expYear;
            }
        } else {
            a.card = card;
        }
        Integer topUp = Http.integer(b, "TopUp");
        Integer min = Http.integer(b, "MinBalance");
        // Here TopUp and MinBalance are already cents; negatives are clamped to 0, so -500 is
        // stored as 0.
        if (topUp != null) a.topUpCents = Math.max(0, topUp);
        if (min != null) a.thresholdCents = Math.max(0, min);
        a.history.add(Store.fmt(s.now()) + " Payment details updated (" + a.card.masked + ")");
        return paymentMeansJson(a);
    }

    private JsonObject paymentMeansJson(Store.Account a) {
        Store.Card c = a.card;
        // CardExpiry is MMYY, so month 3 of 2027 gives "0327"; MinBalance and TopUp are whole
        // dollars, truncated, so 1550 cents reads 15, and CardCVV is always empty.
        return obj("Account", a.id, "CardType", c.cardType, "CardHolderName", c.holder, "CardNumber", c.masked,
                "MaskedCardNumber", c.masked, "CardExpiry", String.format("%02d%02d", c.expMonth, c.expYear % 100), "CardCVV", "",
                "PaymentProviderId", c.providerId, "MinBalance", (int) (a.thresholdCents / 100), "TopUp", (int) (a.topUpCents / 100),
                "Balance", a.balanceCents / 100.0);
    }

    // ---------------------------------------------------------------- vehicles and phones

    private void checkNotParked(Store.Vehicle v) {
        // Every ticket in the store is scanned and tested with isActive at the current time; the
        // first active one on this vehicle refuses the change with 409.
        for (Store.Ticket t : s.tickets.values()) {
            if (t.vehicleId == v.id && s.isActive(t, s.now())) {
                throw err(409, 150003, "Vehicle details cannot be changed while the vehicle is being used for a parking session.");
            }
        }
    }

    JsonObject vehicleJson(Store.Vehicle v) {
        Store.Account a = s.accounts.get(v.accountId);
        // UserUri is null when the vehicle's account is not in the store; Barcode and
        // ParkingHistory are always null.
        return obj("VehicleId", v.id, "UserUri", a == null ? null : "/Core/Users/" + a.userId, "NumberPlate", v.plate,
                "StateOfRegistration", v.state, "Label", v.label, "NominatedForAutoPayment", v.autoPay, "Barcode", null,
                "VehicleStatus", v.deleted ? "Deleted" : "Active", "ParkingHistory", null, "Links", new JsonArray());
    }

    private int reminderOption(Integer id) {
        // Both SMS and driving options are checked against the seed's smsReminderOptions list; a
        // match returns the id unchanged.
        for (JsonElement e : s.seed.getAsJsonArray("smsReminderOptions")) {
            if (e.getAsJsonObject().get("SmsReminderOptionId").getAsInt() == id) return id;
        }
        throw err(400, 120004, "Reminder option " + id + " does not exist.");
    }

    private Store.Motorist newMotorist(Store.Account a, String phone, String label, Integer sms, Integer driving) {
        // These checks repeat the sign-up ones because POST /ParkingTag/Motorists also comes here.
        String p = Http.required(phone, "PhoneNumber");
        if (Store.normPhone(p).length() < 8) throw err(400, 11003, "'" + p + "' is not a valid mobile phone number.");
        if (s.motoristByPhone(p) != null) throw err(409, 120002, "The phone number " + p + " is already registered.");
        Store.Motorist m = new Store.Motorist();
        m.id = s.newId();
        m.accountId = a.id;
        m.phone = p.trim();
        // A blank or missing label defaults to the trimmed phone number, and either missing
        // reminder option defaults to 3.
        m.label = label == null || label.isBlank() ? m.phone : label.trim();
        m.smsOption = sms == null ? 3 : reminderOption(sms);
        m.drivingOption = driving == null ? 3 : reminderOption(driving);
        List<Store.Vehicle> vs = s.vehiclesOf(a);
        // The primary vehicle is the first one vehiclesOf returns, or 0 when the account has none.
        m.primaryVehicleId = vs.isEmpty() ? 0 : vs.get(0).id;
        s.motorists.put(m.id, m);
        return m;
    }

    private Store.Motorist motoristOf(Store.Account a, int id) {
        Store.Motorist m = s.motorists.get(id);
        // An unknown id and a phone on another account both give the same 404 with code 120001.
        if (m == null || m.accountId != a.id) throw err(404, 120001, "That phone number is not on your account.");
        return m;
    }

    JsonObject motoristJson(Store.Motorist m) {
        Store.Account a = s.accounts.get(m.accountId);
        // User is null when the motorist's account is not in the store.
        return obj("MotoristId", m.id, "Label", m.label, "MotoristStatus", m.status, "PrimaryVehicleId", m.primaryVehicleId,
                "SmsReminderOption", m.smsOption, "DrivingReminderOption", m.drivingOption, "PhoneNumber", m.phone,
                "User", a == null ? null : "/Core/Users/" + a.userId, "Links", new JsonArray());
    }

    // ---------------------------------------------------------------- lookups

    private JsonArray settings() {
        JsonArray list = s.seed.getAsJsonArray("settings").deepCopy();
        // MinSupportAppVersion is appended as text to a copy of the seed settings, defaulting to
        // "0".
        list.add(obj("Name", "MinSupportAppVersion", "Value", String.valueOf(s.seedInt("minSupportAppVersion", 0))));
        return list;
    }

    /** Amount lists by the postcode's first digit (its state), falling back to "default". */
    private JsonArray amounts(String key, String postCode, String zeroLabel) {
        JsonObject table = s.seed.getAsJsonObject(key);
        // The key is the first character of the trimmed postcode, so "3000" looks up "3".
        String digit = postCode == null || postCode.isBlank() ? "" : postCode.trim().substring(0, 1);
        // A key the table lacks uses its "default" list.
        JsonArray src = table.has(digit) ? table.getAsJsonArray(digit) : table.getAsJsonArray("default");
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            int amt = e.getAsInt();
            // 0 is shown with the caller's label; other amounts as whole dollars, so 20 becomes
            // "$20", and Locale.ROOT keeps the digits Western whatever the device locale.
            out.add(obj("Amount", amt, "Description", amt == 0 ? zeroLabel : String.format(Locale.ROOT, "$%d", amt)));
        }
        return out;
    }
}
