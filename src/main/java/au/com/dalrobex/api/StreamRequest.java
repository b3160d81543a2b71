/*
 * Sends a Volley request with caller-supplied headers and parameters, hands the raw response body
 * bytes to a listener, and keeps the response headers for later reading. Caching is off, and the
 * retry policy allows a single attempt.
 */
package au.com.dalrobex.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class StreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private Map<String, String> mResponseHeaders;

    public StreamRequest(int method,
                                String url,
                                Map<String, String> headers,
                                Map<String, String> params,
                                Response.Listener<byte[]> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        
        // 3 * 60 * 1000 gives a 180,000 ms timeout with zero retries, so a slow response fails
        // after three minutes instead of being resent.
        setRetryPolicy(new DefaultRetryPolicy(3 * 60 * 1000, 0, 0.0f));
        
        mHeaders = headers;
        mParams = params;
        mListener = listener;
}

    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Headers are captured during parsing, which Volley does before delivery, so the listener
        // can already read them through getResponseHeaders.
        mResponseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }


    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    /**
     * Null until a response has been parsed.
     */
    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }
}
