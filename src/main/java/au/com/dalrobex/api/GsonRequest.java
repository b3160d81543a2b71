package au.com.dalrobex.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an optional JSON body and parses the JSON answer into clazz with Gson.
 * <p>
 * The server's keys are UpperCamelCase. Models whose fields are already spelt that way (User,
 * PaymentMeans, Device, Setting) and models with lowerCamel fields (Ticket, TicketCost) are both
 * read, because the naming policy upper-cases the first letter of a field name; @SerializedName
 * still wins over the policy.
 * <p>
 * The headers map passed in is kept and returned by getHeaders(), so callers that rebuild a request
 * can put a renewed Pz-Authorisation into it.
 * <p>
 * The constructor that takes a String body and a JSONObject listener is for calls whose answer the
 * callers read as JSON (buy, cancel and price a permit): clazz only names the expected type, and
 * the answer is delivered as a JSONObject (an empty one for an empty body).
 */
public class GsonRequest<T> extends Request<T> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .create();

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final String requestBody;
    private final Response.Listener<T> listener;
    private final Response.Listener<JSONObject> jsonListener;
    /** The parsed answer for the JSONObject listener; set on the network thread before delivery. */
    private volatile JSONObject jsonResponse;

    /** A request without a body. */
    public GsonRequest(int method, String url, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, (String) null, headers, clazz, listener, null, errorListener);
    }

    /** A request with a JSON object body (null for none). */
    public GsonRequest(int method, String url, JSONObject body, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, body == null ? null : body.toString(), headers, clazz, listener, null, errorListener);
    }

    /** A request with a body that is already JSON text, whose answer is delivered as a JSONObject. */
    public GsonRequest(int method, String url, String body, Map<String, String> headers, Class<T> clazz,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, body, headers, clazz, null, listener, errorListener);
    }

    private GsonRequest(int method, String url, String body, Map<String, String> headers, Class<T> clazz,
                        Response.Listener<T> listener, Response.Listener<JSONObject> jsonListener,
                        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.requestBody = body;
        this.listener = listener;
        this.jsonListener = jsonListener;
        // Answers depend on the session header and hold account data, so none is cached.
        setShouldCache(false);
        // One attempt with a 30-second timeout: a ticket or a payment is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = response.data == null ? "" :
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            if (jsonListener != null) {
                jsonResponse = json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            // Void, or an empty body, is delivered as null.
            T result = (clazz == null || clazz == Void.class || json.trim().isEmpty()) ? null : GSON.fromJson(json, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (jsonListener != null) {
            jsonListener.onResponse(jsonResponse);
        } else if (listener != null) {
            listener.onResponse(response);
        }
    }
}
