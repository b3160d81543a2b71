// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

/**
 * The result of an authorised payment, in the Google Pay API's JSON form. This stand-in never
 * authorises a payment, so no instance is ever made.
 */
public final class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public String toJson() {
        return json;
    }
}
