// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks request JSON for the request classes. */
final class RequestJson {
    private RequestJson() {
    }

    static String checkObject(String json) {
        if (json == null) {
            throw new IllegalArgumentException("request JSON is null");
        }
        try {
            return new JSONObject(json).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("request is not a JSON object: " + e.getMessage(), e);
        }
    }
}
