package au.com.dalrobex.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A JsonObjectRequest that sends the given headers. The callers' retry code reads the headers back
 * with getHeaders() and puts a new Pz-Authorisation into them, so the map passed in is kept and
 * returned as it is (a mutable, empty map stands in for null).
 */
public class PTJsonObjectReqest extends JsonObjectRequest {

    private final Map<String, String> mHeaders;

    public PTJsonObjectReqest(int method,
                              String url,
                              JSONObject jsonRequest,
                              Map<String, String> headers,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mHeaders = headers != null ? headers : new HashMap<String, String>();
        // API answers hold account data and depend on the session header, so none is cached.
        setShouldCache(false);
        // One attempt with a 30-second timeout: a POST (a ticket, a payment) is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    /**
     * An empty body (for example a 204 answer to a DELETE) is delivered as an empty JSONObject
     * instead of failing to parse.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = response.data == null ? "" :
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject result = jsonString.trim().isEmpty() ? new JSONObject() : new JSONObject(jsonString);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
