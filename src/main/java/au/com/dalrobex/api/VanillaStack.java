package au.com.dalrobex.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Builds a plain Volley request queue (HttpURLConnection through HurlStack, disk cache in the
 * app's cache folder). Callers keep the queue they get; each call builds a new one.
 */
public class VanillaStack {

    private VanillaStack() {
    }

    public static RequestQueue getRequestQueue(Context context) {
        // The application context, so the queue never holds on to an activity.
        return Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }
}
