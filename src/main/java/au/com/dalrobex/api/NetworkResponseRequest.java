/*
 * Builds a Volley request that sends the given object's JSON text as UTF-8 and passes the raw
 * NetworkResponse through its parse step unchanged, so status, headers and bytes all reach the
 * listener. Volley reads getHeaders, getBodyContentType and getBody while sending, then calls
 * parseNetworkResponse off the main thread and deliverResponse on its delivery thread.
 */
package au.com.dalrobex.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an optional JSON body and delivers the whole NetworkResponse, so the listener can read the
 * response headers (the session token comes back in Pz-Authorisation) as well as the body.
 */
public class NetworkResponseRequest extends Request<NetworkResponse> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Response.Listener<NetworkResponse> mListener;
    private final Map<String, String> mHeaders;
    private final String mRequestBody;

    public NetworkResponseRequest(int method,
                                  String url,
                                  JSONObject jsonRequest,
                                  Map<String, String> headers,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // The map passed in is kept rather than copied, so entries a caller adds after
        // construction are still sent; null becomes an empty mutable map.
        mHeaders = headers != null ? headers : new HashMap<String, String>();
        // The body is serialised once here, so later changes to jsonRequest do not alter what is
        // sent.
        mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
        // A new session is never answered from the cache nor requested twice.
        setShouldCache(false);
        // The timeout is 30000 ms with zero retries, so a slow or failed call is reported once.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Nothing is parsed, so this step never yields a ParseError.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With a null listener the answer is dropped, though errors still go to the error
        // listener.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
