// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// Server entry point, request dispatch (version check, errors), and the /Core area: ping, sessions,
// users (sign-in, details, password, reset), devices (register, verify, log in) and IDM users.
package au.com.dalrobex.stubs.backend;

import static au.com.dalrobex.stubs.backend.Http.err;
import static au.com.dalrobex.stubs.backend.Http.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Http.Router router = new Http.Router();
    private volatile boolean log;

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        registerCore();
        new AccountApi(store).routes(router);
        new ParkingApi(store).routes(router);
        new PermitApi(store).routes(router);
        new MapApi(store).routes(router);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "dalrobex-stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port), with seed.json from the classpath or stubs/backend/resources. */
    public static BackendServer start(int port) {
        return start(port, null);
    }

    /** Starts with an explicit seed file (null = default lookup). */
    public static BackendServer start(int port, Path seedFile) {
        try {
            return new BackendServer(new Store(Store.loadSeed(seedFile)), port);
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stub backend: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL to give both clients (system property dalrobex.api.base). */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
        s.log = true;
        System.out.println("DalroBex stub backend listening on " + s.baseUrl()
                + "  (run the app with -Ddalrobex.api.base=" + s.baseUrl() + ")");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Http.Req r = null;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            r = new Http.Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), normalise(ex.getRequestURI().getRawPath()),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Object result;
            synchronized (store) {
                Http.Handler h = router.find(r);
                checkVersion(r);
                result = h.handle(r);
            }
            if (result instanceof Http.Raw) {
                Http.Raw raw = (Http.Raw) result;
                out = raw.data;
                type = raw.contentType;
                if (raw.fileName != null) ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + raw.fileName + "\"");
            } else {
                out = Http.GSON.toJson(result == null ? new JsonObject() : Http.el(result)).getBytes(StandardCharsets.UTF_8);
            }
            for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        } catch (Http.ApiError e) {
            status = e.status;
            out = Http.GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = Http.GSON.toJson(obj("StatusCode", 500, "ServiceCode", 500, "Message", e.toString(),
                    "ScreenMessage", "Something went wrong on the server. Please try again.")).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        if (log) {
            System.out.println(status + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Collapses "//", drops a trailing "/" and the "/V2" prefix, so Volley (base+"/V2/…") and Retrofit (base+"/"+path) meet. */
    static String normalise(String raw) {
        String p = (raw == null || raw.isEmpty() ? "/" : raw).replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.regionMatches(true, 0, "/V2/", 0, 4)) p = p.substring(3);
        else if (p.equalsIgnoreCase("/V2")) p = "/";
        return p;
    }

    /** HTTP 412 ("force update") only when the client reports a version below seed minSupportAppVersion. */
    private void checkVersion(Http.Req r) {
        if (r.path.equalsIgnoreCase("/Core/Ping") || r.path.toLowerCase(Locale.ROOT).endsWith("/getappversion")) return;
        String v = r.header("Pz-ApplicationVersion");
        if (v == null) return;
        int min = store.seedInt("minSupportAppVersion", 0);
        try {
            int version = Integer.parseInt(v.replaceAll("[^0-9]", ""));
            if (version < min) throw err(412, 412, "This version of the app is no longer supported. Please update to continue.");
        } catch (NumberFormatException ignored) {
        }
    }

    // ---------------------------------------------------------------- /Core

    private void registerCore() {
        Store s = store;
        router.on("GET", "/Core/Ping", r -> obj("Status", "OK", "ServerTime", Store.fmt(s.now())));

        // Sessions: provider 0 = anonymous; 1 = an AccessToken from a device or user log-in.
        router.on("POST", "/Core/Sessions", r -> {
            JsonObject b = r.json();
            Integer provider = Http.integer(b, "AuthenticationProvider");
            String token = Http.str(b, "AccessToken");
            Store.Session session;
            if ((provider == null || provider == 0) && (token == null || token.isBlank())) {
                session = s.newSession(Store.Kind.ANON, null, null);
            } else {
                Store.AccessToken at = token == null ? null : s.accessTokens.remove(token.trim());
                if (at == null || at.expiresMillis < System.currentTimeMillis()) {
                    throw err(401, 10003, "Your sign-in has expired. Please sign in again.");
                }
                if (at.kind == Store.Kind.DEVICE) {
                    Store.Device d = s.devices.get(at.id);
                    if (d == null) throw err(401, 10019, "This device is no longer registered. Please verify your phone number again.");
                    session = s.newSession(Store.Kind.DEVICE, d.id, null);
                } else {
                    session = s.newSession(Store.Kind.USER, null, at.id);
                }
            }
            r.outHeaders.put("Pz-Authorisation", session.token);
            Store.Account a = s.accountOf(session);
            return obj("UserId", session.userId != null ? session.userId : a == null ? null : a.userId,
                    "DeviceId", session.deviceId, "DeviceIndicator", session.kind == Store.Kind.DEVICE ? 1 : 0,
                    "SessionType", session.kind == Store.Kind.ANON ? 0 : 1);
        });
        router.on("DELETE", "/Core/Sessions/{token}", r -> {
            Store.Session removed = s.sessions.remove(r.var(0));
            if (removed == null) throw err(404, 2002, "That session does not exist.");
            return obj("Deleted", true);
        });

        // Users: log-in (UserName + Password) or user-name lookup, by the same path.
        router.on("GET", "/Core/Users", r -> {
            String name = r.q("UserName");
            String password = r.q("Password");
            if (password != null) {
                Http.required(name, "UserName");
                Store.User u = s.userByName(name);
                if (u == null) u = s.userByEmail(name);
                if (u == null || !u.password.equals(password)) throw err(401, 6101, "The user name or password is incorrect.");
                Store.AccessToken t = s.newAccessToken(Store.Kind.USER, u.id);
                return obj("AccessToken", t.token, "UserId", u.id, "ExpiresInSeconds", s.seedInt("accessTokenMinutes", 10) * 60);
            }
            s.session(r, true);
            Store.User u = s.userByName(Http.required(name, "UserName"));
            if (u == null) throw err(404, 6104, "No account uses the user name " + name + ".");
            return obj("UserId", u.id, "UserName", u.userName, "Exists", true);
        });
        router.on("GET", "/Core/Users/CheckEmail", r -> {
            s.session(r, true);
            String email = Http.required(r.q("Email"), "Email");
            Store.User u = s.userByEmail(email);
            if (u == null) throw err(404, 6104, "No account uses the email address " + email + ".");
            return obj("StatusCode", 200, "ServiceCode", 6103, "Message", "Email exists",
                    "ScreenMessage", "An account with this email address already exists.");
        });
        router.on("GET", "/Core/Users/{id}", r -> userJson(s, s.userSession(r, r.intVar(0))));
        router.on("PUT", "/Core/Users/{id}", r -> {
            Store.User u = s.userSession(r, r.intVar(0));
            JsonObject b = r.requireJson();
            String oldPassword = Http.str(b, "OldPassword");
            String password = Http.str(b, "Password");
            if (oldPassword != null || password != null) {
                if (oldPassword == null || !u.password.equals(oldPassword)) throw err(400, 6106, "Your current password is incorrect.");
                checkPassword(s, password);
                u.password = password;
                s.accounts.get(u.accountId).history.add(Store.fmt(s.now()) + " Password changed");
                return obj("UserId", u.id, "PasswordChanged", true);
            }
            updateNames(s, u, b);
            return userJson(s, u);
        });

        router.on("POST", "/Core/Email/ResetPassword", r -> {
            s.session(r, true);
            String name = Http.required(r.q("userName"), "userName");
            Store.User u = s.userByName(name);
            if (u == null) u = s.userByEmail(name);
            if (u == null) throw err(404, 6104, "We could not find an account for " + name + ".");
            u.resetToken = s.randomToken(16);
            String email = u.emails.isEmpty() ? "" : u.emails.get(0);
            System.out.println("[stub-backend] password reset for " + u.userName + " -> " + email + " token " + u.resetToken);
            return obj("UserName", u.userName, "MaskedEmail", maskEmail(email), "ResetEmailSent", true);
        });

        // Devices: register a phone (a code is "sent"), verify the code (returns the device password), log in.
        router.on("POST", "/Core/Devices", r -> {
            JsonObject b = r.requireJson();
            String uid = Http.required(Http.str(b, "DeviceUniqueId"), "DeviceUniqueId");
            String phone = Http.required(Http.str(b, "PhoneNumber"), "PhoneNumber");
            if (Store.normPhone(phone).length() < 8) throw err(400, 11003, "'" + phone + "' is not a valid mobile phone number.");
            Store.Device d = s.deviceByUniqueId(uid);
            if (d == null) {
                d = new Store.Device();
                d.id = s.newId();
                d.uniqueId = uid;
                s.devices.put(d.id, d);
            }
            d.phone = phone.trim();
            d.platform = Http.str(b, "PlatformId") == null ? "android" : Http.str(b, "PlatformId");
            d.requestedPassword = Http.str(b, "SMSAuthToken");
            d.pendingCode = String.format("%06d", s.random.nextInt(1_000_000));
            System.out.println("[stub-backend] SMS verification code for " + d.phone + ": " + d.pendingCode);
            return obj("DeviceId", d.id, "DeviceUniqueId", d.uniqueId, "PhoneNumber", d.phone, "PlatformId", d.platform,
                    "VerificationRequired", true, "VerificationCode", d.pendingCode);
        });
        router.on("PUT", "/Core/Devices/{id}", r -> {
            JsonObject b = r.requireJson();
            String uid = Http.required(Http.str(b, "DeviceUniqueId"), "DeviceUniqueId");
            String code = Http.required(Http.str(b, "VerificationCode"), "VerificationCode");
            Store.Device d = s.deviceByUniqueId(uid);
            if (d == null || d.pendingCode == null) throw err(404, 11001, "This device has not been registered. Please enter your phone number again.");
            String phone = Http.str(b, "PhoneNumber");
            if (phone != null && !Store.normPhone(phone).equals(Store.normPhone(d.phone))) {
                throw err(400, 11004, "The phone number does not match the one the code was sent to.");
            }
            if (!d.pendingCode.equals(code.trim())) throw err(400, 11002, "The verification code is incorrect.");
            d.pendingCode = null;
            d.verified = true;
            d.password = d.requestedPassword != null && !d.requestedPassword.isBlank() ? d.requestedPassword : s.randomToken(16);
            Store.Motorist m = s.motoristByPhone(d.phone);
            d.accountId = m == null ? null : m.accountId;
            return deviceJson(d);
        });
        router.on("PUT", "/Core/Devices", r -> {
            s.session(r, true);
            Store.Device d = s.deviceByUniqueId(Http.required(r.q("deviceUniqueId"), "deviceUniqueId"));
            if (d == null) throw err(404, 11001, "This device has not been registered.");
            d.appInstanceId = Http.str(r.requireJson(), "DeviceAppInstanceId");
            JsonObject out = deviceJson(d);
            out.remove("DevicePassword");
            out.addProperty("DeviceAppInstanceId", d.appInstanceId);
            return out;
        });
        router.on("GET", "/Core/Devices", r -> {
            String uid = Http.required(r.q("DeviceUniqueId"), "DeviceUniqueId");
            String pw = Http.required(r.q("DevicePassword"), "DevicePassword");
            Store.Device d = s.deviceByUniqueId(uid);
            if (d == null || !d.verified) throw err(401, 10019, "This device is no longer registered. Please verify your phone number again.");
            if (!d.password.equals(pw) && !d.password.equals(Http.Req.decode(pw))) {
                throw err(401, 10019, "The device credentials are not valid. Please verify your phone number again.");
            }
            Store.AccessToken t = s.newAccessToken(Store.Kind.DEVICE, d.id);
            return obj("AccessToken", t.token, "DeviceId", d.id, "ExpiresInSeconds", s.seedInt("accessTokenMinutes", 10) * 60);
        });

        // IDM users: the Authorization header carries a user AccessToken ("Bearer …" or bare).
        router.on("GET", "/Core/IDMUser", r -> {
            String auth = r.header("Authorization");
            if (auth == null) throw err(401, 10003, "Please sign in again.");
            String token = auth.replaceFirst("(?i)^Bearer\\s+", "").trim();
            Store.AccessToken at = s.accessTokens.get(token);
            if (at == null || at.kind != Store.Kind.USER || at.expiresMillis < System.currentTimeMillis()) {
                throw err(401, 10003, "Your sign-in has expired. Please sign in again.");
            }
            Store.User u = s.users.get(at.id);
            if ("true".equalsIgnoreCase(r.q("initiateSession"))) {
                Store.Session ses = s.newSession(Store.Kind.USER, null, u.id);
                r.outHeaders.put("Pz-Authorisation", ses.token);
                return obj("SessionToken", ses.token, "UserId", u.id);
            }
            return obj("GivenName", u.firstName, "FamilyName", u.lastName, "CRMId", u.crmId, "LoginId", u.userName,
                    "Emails", u.emails, "PostCode", u.postCode, "DOB", u.yearOfBirth > 0 ? u.yearOfBirth + "-01-01" : null);
        });
    }

    static void checkPassword(Store store, String password) {
        int min = store.seedInt("minPasswordLength", 6);
        if (password == null || password.length() < min) throw err(400, 6107, "Passwords must be at least " + min + " characters long.");
    }

    static void updateNames(Store store, Store.User u, JsonObject b) {
        String name = Http.str(b, "UserName");
        if (name != null && !name.isBlank() && !name.trim().equalsIgnoreCase(u.userName)) {
            Store.User other = store.userByName(name);
            if (other != null && other != u) throw err(409, 6102, "The user name " + name.trim() + " is already taken.");
            u.userName = name.trim();
        }
        if (Http.str(b, "FirstName") != null) u.firstName = Http.str(b, "FirstName").trim();
        if (Http.str(b, "LastName") != null) u.lastName = Http.str(b, "LastName").trim();
    }

    static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 1) return email;
        return email.charAt(0) + "*****" + email.substring(at);
    }

    static JsonObject userJson(Store store, Store.User u) {
        Store.Account a = store.accounts.get(u.accountId);
        List<Object> pm = new ArrayList<>();
        if (a != null && a.card != null) pm.add(obj("Id", a.id, "Account", a.card.masked, "PaymentProviderId", Integer.parseInt(a.card.providerId)));
        return obj("UserId", u.id, "UserName", u.userName, "UserNameIsEMailAddress", u.emails.contains(u.userName),
                "Title", u.title, "FirstName", u.firstName, "LastName", u.lastName, "EMails", u.emails, "MobilePhones", u.mobiles,
                "AddressLines", u.addressLines, "Town", u.town, "City", u.town, "County", "", "Country", "Australia",
                "PostCode", u.postCode, "YearOfBirth", u.yearOfBirth, "CRMID", u.crmId, "PasswordHint", null, "Status", 1,
                "LockedOut", 0, "RoleName", u.roleName, "RoleLevel", 1, "IsAdministrator", false, "PaymentMeansList", pm,
                "AccountId", u.accountId);
    }

    static JsonObject deviceJson(Store.Device d) {
        return obj("DeviceId", d.id, "DeviceUniqueId", d.uniqueId, "DevicePassword", d.password, "PlatformId", d.platform,
                "PhoneNumber", d.phone);
    }
}
