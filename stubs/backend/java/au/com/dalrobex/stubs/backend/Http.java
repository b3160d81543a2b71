// Stand-in for the DalroBex app's backend, used for development and tests only: not the real server.
// HTTP plumbing: JSON helpers, request wrapper, error type and a small case-insensitive router.
package au.com.dalrobex.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    private Http() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An error answered as {StatusCode, ServiceCode, Message, ScreenMessage}, the shape the app's error parsers read. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int serviceCode;
        final String screenMessage;

        ApiError(int status, int serviceCode, String screenMessage) {
            super(screenMessage);
            this.status = status;
            this.serviceCode = serviceCode;
            this.screenMessage = screenMessage;
        }

        JsonObject body() {
            return obj("StatusCode", status, "ServiceCode", serviceCode,
                    "Message", status + " " + reason(status), "ScreenMessage", screenMessage);
        }
    }

    static ApiError err(int status, int serviceCode, String msg) { return new ApiError(status, serviceCode, msg); }

    static String reason(int status) {
        switch (status) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 412: return "Precondition Failed";
            default: return status >= 500 ? "Server Error" : "Error";
        }
    }

    /** A non-JSON answer (the PDF receipts). */
    static final class Raw {
        final byte[] data;
        final String contentType;
        final String fileName;

        Raw(byte[] data, String contentType, String fileName) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof double[]) {
            JsonArray a = new JsonArray();
            for (double d : (double[]) v) a.add(d);
            return a;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Collection<?> items) { return (JsonArray) el(items == null ? List.of() : items); }

    /** Case-insensitive member lookup: the two clients send the same keys in different cases. */
    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getKey().equalsIgnoreCase(key)) { e = en.getValue(); break; }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        try {
            return e.isJsonPrimitive() ? (int) Math.round(Double.parseDouble(e.getAsString().trim())) : null;
        } catch (NumberFormatException ex) {
            throw err(400, 100, "The value of " + key + " is not a number.");
        }
    }

    static Double dbl(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            throw err(400, 100, "The value of " + key + " is not a number.");
        }
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        return Boolean.parseBoolean(e.getAsString());
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<String> strings(JsonObject o, String key) {
        JsonElement e = get(o, key);
        List<String> out = new ArrayList<>();
        if (e == null) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        } else {
            out.add(e.getAsString());
        }
        return out;
    }

    /**
     * Adds a lowerCamel copy of every key, recursively, for the few screens that parse a body with a
     * plain Gson (field names such as "name", "tariff") while the rest use UPPER_CAMEL_CASE keys.
     */
    static JsonElement withLowerAliases(JsonElement e) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(withLowerAliases(x));
            return a;
        }
        JsonObject in = e.getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : in.entrySet()) out.add(en.getKey(), withLowerAliases(en.getValue()));
        for (Map.Entry<String, JsonElement> en : in.entrySet()) {
            String k = en.getKey();
            if (k.isEmpty() || !Character.isUpperCase(k.charAt(0))) continue;
            String lower = Character.toLowerCase(k.charAt(0)) + k.substring(1);
            if (!out.has(lower)) out.add(lower, withLowerAliases(en.getValue()));
        }
        return out;
    }

    // ---------------------------------------------------------------- request

    static final class Req {
        final String method;
        final String path;
        final List<String> vars = new ArrayList<>();
        final Map<String, List<String>> query;
        final Headers headers;
        final byte[] body;
        final Map<String, String> outHeaders = new LinkedHashMap<>();
        private JsonObject json;
        private boolean parsed;
        Store.Session session;
        boolean sessionResolved;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.query = parseQuery(rawQuery);
        }

        String var(int i) { return vars.get(i); }

        int intVar(int i) {
            try {
                return Integer.parseInt(vars.get(i).trim());
            } catch (NumberFormatException ex) {
                throw err(404, 100, "No such resource: " + vars.get(i));
            }
        }

        /** First value of a query parameter, name matched case-insensitively, or null. */
        String q(String name) {
            List<String> v = query.get(name.toLowerCase(Locale.ROOT));
            if (v == null || v.isEmpty()) return null;
            String s = v.get(0);
            return s;
        }

        /** Like q, but undoes a second level of percent-encoding, which some callers apply before their client encodes again. */
        String qDecoded(String name) {
            String s = q(name);
            if (s != null && s.matches(".*%[0-9A-Fa-f]{2}.*")) {
                try {
                    s = URLDecoder.decode(s, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException ignored) {
                }
            }
            return s;
        }

        boolean has(String name) { return q(name) != null; }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.isBlank() || v.equals("null") ? null : v.trim();
        }

        JsonObject json() {
            if (!parsed) {
                parsed = true;
                String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (e.isJsonObject()) json = e.getAsJsonObject();
                        else throw err(400, 100, "The request body must be a JSON object.");
                    } catch (com.google.gson.JsonParseException ex) {
                        throw err(400, 100, "The request body is not valid JSON.");
                    }
                }
            }
            return json;
        }

        /** The JSON body, failing with 400 when there is none. */
        JsonObject requireJson() {
            JsonObject o = json();
            if (o == null) throw err(400, 100, "A JSON request body is required.");
            return o;
        }

        static Map<String, List<String>> parseQuery(String raw) {
            Map<String, List<String>> m = new HashMap<>();
            if (raw == null || raw.isEmpty()) return m;
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = decode(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : decode(part.substring(eq + 1));
                m.computeIfAbsent(k.toLowerCase(Locale.ROOT), x -> new ArrayList<>()).add(v);
            }
            return m;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ex) {
                return s;
            }
        }
    }

    static String required(String value, String field) {
        if (value == null || value.isBlank()) throw err(400, 100, "Missing required field: " + field + ".");
        return value.trim();
    }

    // ---------------------------------------------------------------- router

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Router {
        private static final class Route {
            final String method;
            final Pattern pattern;
            final Handler handler;

            Route(String method, Pattern pattern, Handler handler) {
                this.method = method;
                this.pattern = pattern;
                this.handler = handler;
            }
        }

        private final List<Route> routes = new ArrayList<>();

        /** Registers a path template such as "/ParkingTag/Vehicles/{id}"; matching ignores case. */
        void on(String method, String template, Handler h) {
            String regex = Pattern.quote(template).replaceAll("\\{[A-Za-z]+\\}", "\\\\E([^/]+)\\\\Q");
            routes.add(new Route(method, Pattern.compile("^" + regex + "$", Pattern.CASE_INSENSITIVE), h));
        }

        /** Finds the handler; fills r.vars. Throws 404 / 405-as-404 when nothing matches. */
        Handler find(Req r) {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equalsIgnoreCase(r.method)) continue;
                r.vars.clear();
                for (int i = 1; i <= m.groupCount(); i++) r.vars.add(Req.decode(m.group(i)));
                return route.handler;
            }
            if (pathKnown) throw err(405, 100, "Method " + r.method + " is not allowed on " + r.path + ".");
            throw err(404, 100, "No endpoint " + r.method + " " + r.path + ".");
        }
    }
}
