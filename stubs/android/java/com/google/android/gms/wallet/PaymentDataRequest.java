// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

/** A Google Pay API payment data request, read from its JSON form. */
public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    /** Checks that the text is a JSON object; throws IllegalArgumentException if it is not. */
    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(RequestJson.checkObject(json));
    }

    @Override
    public String toString() {
        return "PaymentDataRequest" + json;
    }
}
