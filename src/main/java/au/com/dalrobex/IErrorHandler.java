/*
 * Callback contract for reporting a Volley request failure to a handler.
 */
package au.com.dalrobex;

import com.android.volley.VolleyError;

public interface IErrorHandler {
    void onError(VolleyError error);
}
